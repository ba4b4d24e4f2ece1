/*
 * Resolves resource names against a local directory. The constructor turns a file URL into a
 * canonical directory. getResource maps a name both to a URL under baseUrl and to a File under
 * that directory, and findResource returns only the URL. Every failure during lookup yields null
 * rather than an exception.
 */
package net.dornetro.vl;

import java.io.File;
import java.net.URL;

import sun.net.www.ParseUtil;

/**
 * Serves files from a directory given by a URL whose protocol must equal ClassPath.FILE_PROTOCOL.
 */
final class FileUrlLoader extends UrlLoader {
    private File dir;
    
    FileUrlLoader(URL url) {
        super(url);
        try {
            if (!ClassPath.FILE_PROTOCOL.equals(url.getProtocol())) {
                throw new IllegalArgumentException("url");
            }
            // Slashes become the platform separator and escapes are decoded before canonicalizing,
            // so dir holds a resolved path that later prefix checks can compare against.
            String path = url.getFile().replace('/', File.separatorChar);
            path = ParseUtil.decode(path);
            dir = (new File(path)).getCanonicalFile();
        } catch (Throwable t) {
            // Any checked exception from getCanonicalFile leaves the constructor unchanged and
            // undeclared.
            throw sneakyThrow(t);
        }
    }
    
    final URL findResource(String name, boolean check) {
        ClassResource resource = this.getResource(name, check);
        return resource != null ? resource.url() : null;
    }
    
    ClassResource getResource(String name, boolean check) {
        try {
            URL baseUrl = new URL(this.baseUrl(), ".");
            URL url = new URL(this.baseUrl(), ParseUtil.encodePath(name, false));
            
            // The encoded name must resolve under the base URL's directory, so a name that climbs
            // above it returns null before any file access.
            if (url.getFile().startsWith(baseUrl.getFile())) {
                if (check) {
                    ClassPath.checkPermission(url);
                }
                
                File file;
                // Only names containing ".." pay for canonicalization. The resolved file must
                // still start with dir's path; for example "a/../../x" resolves outside dir and
                // yields null.
                if (name.contains("..")) {
                    file = (new File(this.dir, name.replace('/', File.separatorChar))).getCanonicalFile();
                    if (!file.getPath().startsWith(this.dir.getPath())) {
                        return null;
                    }
                } else {
                    file = new File(this.dir, name.replace('/', File.separatorChar));
                }
                
                // A file that does not exist gives null, as does any exception caught below.
                if (file.exists()) {
                    return new FileResource(this, name, url, file);
                }
            }
        } catch (Exception e) {
        }
        
        return null;
    }
    
    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
