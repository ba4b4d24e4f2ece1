package net.dornetro.vl;

final class ChainIterator extends IIiIi {

    ChainIterator(ii obj) {
        // The starting point is read from obj.__ once, at construction.
        super(obj.__);
    }

    @Override
    public final Object next() {
        return __();
    }
    
}
