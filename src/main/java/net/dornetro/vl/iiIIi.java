package net.dornetro.vl;

import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * What JarClassLoader.findResources returns: the URLs of II that pass iIIIII.___11.
 */
final class iiIIi implements Enumeration<URL> {
    private final II resources;
    private URL next;

    iiIIi(JarClassLoader loader, II resources) {
        this.resources = resources;
    }

    @Override
    public final boolean hasMoreElements() {
        while (this.next == null && this.resources.hasMoreElements()) {
            this.next = iIIIII.___11(this.resources.nextElement());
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
