package net.dornetro.vl;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the map's list from the header's next back to the header, in list order.
 */
abstract class MapIterator implements Iterator {
    private MapNode next;
    private MapNode lastReturned;
    private int expectedModCount;
    private iiIIII map;
    
    MapIterator(iiIIII map) {
        this.map = map;
        this.next = map.___3.next;
        this.lastReturned = null;
        this.expectedModCount = map.___8;
    }
    
    public final boolean hasNext() {
        return next != map.___3;
    }
    
    final MapNode nextNode() {
        MapNode n = next;
        if (n == map.___3) {
            throw new NoSuchElementException();
        }
        // Fails fast when the map changed since this iterator last synced its count.
        if (map.___8 != expectedModCount) {
            throw new ConcurrentModificationException();
        }
        next = n.next;
        lastReturned = n;
        return n;
    }
    
    public final void remove() {
        if (lastReturned == null) {
            throw new IllegalStateException();
        }
        // Resyncs the count so iteration can go on. A second remove without next throws.
        map.___3(lastReturned, true);
        lastReturned = null;
        expectedModCount = map.___8;
    }
}
