package net.dornetro.vl;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/**
 * The class path of JarClassLoader. Each URL gets one loader, asked in the order the URLs were
 * added: a file: URL ending in / gets a FileUrlLoader, any other URL a UrlLoader over jar:url!/.
 */
public final class ClassPath {
    static final String FILE_PROTOCOL = "file";
    private final List<URL> urls = new ArrayList<>();
    private final List<UrlLoader> loaders = new ArrayList<>();
    private boolean closed;

    ClassPath(URL[] urls) {
        for (URL url : urls) {
            addUrl(url);
        }
    }

    synchronized void addUrl(URL url) {
        try {
            String file = url.getFile();
            if (FILE_PROTOCOL.equals(url.getProtocol()) && file != null && file.endsWith("/")) {
                this.loaders.add(new FileUrlLoader(url));
            } else {
                this.loaders.add(new UrlLoader(new URL("jar:" + url + "!/")));
            }
            this.urls.add(url);
        } catch (MalformedURLException e) {
        }
    }

    synchronized URL[] getUrls() {
        return this.urls.toArray(new URL[0]);
    }

    /**
     * Returns the loader at this index, or null past the last one or once closed.
     */
    synchronized UrlLoader loader(int index) {
        return !closed && index < this.loaders.size() ? this.loaders.get(index) : null;
    }

    ClassResource getResource(String name, boolean check) {
        UrlLoader loader;
        for (int i = 0; (loader = loader(i)) != null; i++) {
            ClassResource resource = loader.getResource(name, check);
            if (resource != null) {
                return resource;
            }
        }
        return null;
    }

    URL findResource(String name, boolean check) {
        UrlLoader loader;
        for (int i = 0; (loader = loader(i)) != null; i++) {
            URL url = loader.findResource(name, check);
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    /**
     * Closes every loader and returns the failures, in loader order.
     */
    synchronized List<IOException> closeLoaders() {
        List<IOException> errors = new ArrayList<>();
        closed = true;
        for (UrlLoader loader : this.loaders) {
            try {
                loader.close();
            } catch (IOException e) {
                errors.add(e);
            }
        }
        return errors;
    }

    /**
     * Without a security manager nothing is checked.
     */
    static void checkPermission(URL url) throws IOException {
        SecurityManager securityManager;
        if ((securityManager = System.getSecurityManager()) != null) {
            Permission permission = url.openConnection().getPermission();
            if (permission != null) {
                securityManager.checkPermission(permission);
            }
        }
    }

    static URL permitted(URL url) {
        try {
            checkPermission(url);
            return url;
        } catch (Exception e) {
            return null;
        }
    }
}
