/*
 * A node that sits in a tree (parent, left, right, stored height) and in a circular doubly linked
 * list (next, prev) at the same time. The no-argument constructor makes a header whose list links
 * point to itself. The other constructor splices the new node between prev and next. As a
 * Map.Entry it compares and hashes by key and value only.
 */
package net.dornetro.vl;

import java.util.Map;

final class MapNode implements Map.Entry {
    MapNode parent;
    MapNode left;
    MapNode right;
    MapNode next;
    MapNode prev;
    final Object key;
    final int hash;
    Object value;
    int height;
    MapNode() {
        this.key = null;
        // The header has no key and a hash of -1.
        this.hash = -1;
        this.prev = this;
        this.next = this;
    }
    
    MapNode(MapNode parent, Object key, int hash, MapNode next, MapNode prev) {
        this.parent = parent;
        this.key = key;
        this.hash = hash;
        this.height = 1;
        this.next = next;
        this.prev = prev;
        // prev and next must already be adjacent; these two writes splice the node in between
        // them.
        prev.next = this;
        next.prev = this;
    }
    
    @Override
    public final Object getKey() {
        return key;
    }
    
    @Override
    public final Object getValue() {
        return value;
    }
    
    @Override
    public final Object setValue(Object value) {
        Object oldValue = this.value;
        this.value = value;
        return oldValue;
    }
    
    @Override
    public final boolean equals(Object o) {
        if (o instanceof Map.Entry) {
            Map.Entry e = (Map.Entry) o;
            return (key == null ? e.getKey() == null : key.equals(e.getKey())) &&
                (value == null ? e.getValue() == null : value.equals(e.getValue()));
        }
        return false;
    }
    
    @Override
    public final int hashCode() {
        // Key hash XOR value hash, with null counting as 0, so equal entries get equal hashes.
        return (key == null ? 0 : key.hashCode()) ^
            (value == null ? 0 : value.hashCode());
    }
    
    @Override
    public final String toString() {
        return key + "=" + value;
    }
}
