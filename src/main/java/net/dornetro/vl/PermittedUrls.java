/*
 * Filters a LoaderUrls enumeration lazily. hasMoreElements pulls URLs through ClassPath.permitted
 * until one comes back non-null and caches it in next. nextElement hands that URL out and clears
 * it, so each URL is returned once.
 */
package net.dornetro.vl;

import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * What JarClassLoader.findResources returns: the URLs of LoaderUrls that pass ClassPath.permitted.
 */
final class PermittedUrls implements Enumeration<URL> {
    private final LoaderUrls resources;
    private URL next;

    PermittedUrls(JarClassLoader loader, LoaderUrls resources) {
        this.resources = resources;
    }

    @Override
    public final boolean hasMoreElements() {
        // A null from ClassPath.permitted drops that URL and the loop moves on. Repeated calls
        // without nextElement keep the cached URL.
        while (this.next == null && this.resources.hasMoreElements()) {
            this.next = ClassPath.permitted(this.resources.nextElement());
        }
        return this.next != null;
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
