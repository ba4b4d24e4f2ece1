/*
 * Orders two objects by their own compareTo after casting both to Comparable; an argument that
 * isn't Comparable throws ClassCastException.
 */
package net.dornetro.vl;

import java.util.Comparator;

final class NaturalComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        Comparable c1 = (Comparable) o1;
        Comparable c2 = (Comparable) o2;
        return c1.compareTo(c2);
    }
    
}
