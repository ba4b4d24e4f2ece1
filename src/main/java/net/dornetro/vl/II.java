package net.dornetro.vl;

import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Every loader's URL for one name, in class path order. Loaders without it are skipped.
 */
final class II implements Enumeration<URL> {
    private final iIIIII classPath;
    private final String name;
    private final boolean check;
    private int index;
    private URL next;

    II(iIIIII classPath, String name, boolean check) {
        this.classPath = classPath;
        this.name = name;
        this.check = check;
    }

    @Override
    public final boolean hasMoreElements() {
        while (this.next == null) {
            iIIIIi loader = this.classPath.loader(this.index++);
            if (loader == null) {
                return false;
            }
            this.next = loader.___2(this.name, this.check);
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
