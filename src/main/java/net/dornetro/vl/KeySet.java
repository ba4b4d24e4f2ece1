package net.dornetro.vl;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * Live key view, so removing a key here changes map.
 */
final class KeySet extends AbstractSet {
    final iiIIII map;
    
    KeySet(iiIIII map) {
        this.map = map;
    }
    
    @Override
    public final int size() {
        return map.___4;
    }
    
    @Override
    public final Iterator iterator() {
        return new iiiIi(this);
    }
    
    @Override
    public final boolean contains(Object o) {
        return map.containsKey(o);
    }
    
    @Override
    public final boolean remove(Object o) {
        // Reports removal only when map.___4 returns non-null.
        return map.___4(o) != null;
    }
    
    @Override
    public final void clear() {
        map.clear();
    }
}
