package net.dornetro.vl;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Live view of map's entries, so size, remove and clear act on the map itself.
 */
final class EntrySet extends AbstractSet {
    final IiIIi map;
    
    EntrySet(IiIIi map) {
        this.map = map;
    }
    
    @Override
    public final int size() {
        return map.___2;
    }
    
    @Override
    public final Iterator iterator() {
        return new iIIiII(this);
    }
    
    @Override
    public final boolean contains(Object o) {
        // Objects that are not a Map.Entry are never contained or removed.
        return o instanceof Map.Entry && map.___2((Map.Entry) o) != null;
    }
    
    @Override
    public final boolean remove(Object o) {
        if (!(o instanceof Map.Entry)) {
            return false;
        }
        
        IiIIII mapEntry = map.___2((Map.Entry) o);
        if (mapEntry == null) {
            return false;
        }
        map.___3(mapEntry, true);
        return true;
    }
    
    @Override
    public final void clear() {
        map.clear();
    }
}
