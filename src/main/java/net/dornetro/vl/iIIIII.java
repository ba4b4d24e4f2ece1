package net.dornetro.vl;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/**
 * The class path of JarClassLoader. Each URL gets one loader, asked in the order the URLs were
 * added: a file: URL ending in / gets a FileUrlLoader, any other URL an iIIIIi over jar:url!/.
 */
public final class iIIIII {
    static final String _____ = "file";
    private final List<URL> urls = new ArrayList<>();
    private final List<iIIIIi> loaders = new ArrayList<>();
    private boolean closed;

    iIIIII(URL[] urls) {
        for (URL url : urls) {
            ___2(url);
        }
    }

    synchronized void ___2(URL url) {
        try {
            String file = url.getFile();
            if (_____.equals(url.getProtocol()) && file != null && file.endsWith("/")) {
                this.loaders.add(new FileUrlLoader(url));
            } else {
                this.loaders.add(new iIIIIi(new URL("jar:" + url + "!/")));
            }
            this.urls.add(url);
        } catch (MalformedURLException e) {
        }
    }

    synchronized URL[] ___3() {
        return this.urls.toArray(new URL[0]);
    }

    /**
     * Returns the loader at this index, or null past the last one or once closed.
     */
    synchronized iIIIIi loader(int index) {
        return !closed && index < this.loaders.size() ? this.loaders.get(index) : null;
    }

    ClassResource ___5(String name, boolean check) {
        iIIIIi loader;
        for (int i = 0; (loader = loader(i)) != null; i++) {
            ClassResource resource = loader.___3(name, check);
            if (resource != null) {
                return resource;
            }
        }
        return null;
    }

    URL ___4(String name, boolean check) {
        iIIIIi loader;
        for (int i = 0; (loader = loader(i)) != null; i++) {
            URL url = loader.___2(name, check);
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    /**
     * Closes every loader and returns the failures, in loader order.
     */
    synchronized List<IOException> __() {
        List<IOException> errors = new ArrayList<>();
        closed = true;
        for (iIIIIi loader : this.loaders) {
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
    static void ___6(URL url) throws IOException {
        SecurityManager securityManager;
        if ((securityManager = System.getSecurityManager()) != null) {
            Permission permission = url.openConnection().getPermission();
            if (permission != null) {
                securityManager.checkPermission(permission);
            }
        }
    }

    static URL ___11(URL url) {
        try {
            ___6(url);
            return url;
        } catch (Exception e) {
            return null;
        }
    }
}
