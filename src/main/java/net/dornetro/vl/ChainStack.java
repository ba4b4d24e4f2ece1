package net.dornetro.vl;

final class ChainStack {

    /**
     * Top of the stack; null when the stack is empty.
     */
    private IIIiIi head;

    // Pushes the node and every node along its ___6 chain, linking them through __
    final void setChain(IIIiIi node) {
        IIIiIi top = null;

        IIIiIi current;
        for(current = node; current != null; current = current.___6) {
            // Each node goes on top of the previous one, so the last node of the chain becomes the
            // head.
            current.__ = top;
            top = current;
        }

        this.head = top;
    }

    // Pops the top node, then pushes the ___6 chain starting at its ___ node
    public final IIIiIi ___2() {
        IIIiIi result = head;
        if (result == null) {
            return null;
        }
        IIIiIi top = result.__;
        result.__ = null;
        for (IIIiIi current = result.___; current != null; current = current.___6) {
            current.__ = top;
            top = current;
        }

        this.head = top;
        return result;
    }

}
