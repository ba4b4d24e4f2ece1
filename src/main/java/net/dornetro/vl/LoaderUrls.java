/*
 * Walks the ClassPath loaders lazily: hasMoreElements advances index until a loader returns a URL
 * for name and caches it in next, and nextElement hands out and clears that cache.
 */
package net.dornetro.vl;

import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Every loader's URL for one name, in class path order. Loaders without it are skipped.
 */
final class LoaderUrls implements Enumeration<URL> {
    private final ClassPath classPath;
    private final String name;
    private final boolean check;
    private int index;
    private URL next;

    LoaderUrls(ClassPath classPath, String name, boolean check) {
        this.classPath = classPath;
        this.name = name;
        this.check = check;
    }

    @Override
    public final boolean hasMoreElements() {
        // Loops because a loader without the resource returns null, while a null loader means the
        // end of the path or a closed ClassPath.
        while (this.next == null) {
            UrlLoader loader = this.classPath.loader(this.index++);
            if (loader == null) {
                return false;
            }
            this.next = loader.findResource(this.name, this.check);
        }
        return true;
    }

    @Override
    public final URL nextElement() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        URL url = this.next;
        this.next = null;
        return url;
    }
}
