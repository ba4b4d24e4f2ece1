package net.dornetro.vl;

final class KeyIterator extends iiiIII {
    KeyIterator(IIIII map) {
        super(map.__);
    }
    
    /**
     * Returns only the key of each node the superclass walks.
     */
    public final Object next() {
        return nextNode().key;
    }
}
