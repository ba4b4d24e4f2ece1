package net.dornetro.vl;

final class ChainStack {

    /**
     * Top of the stack; null when the stack is empty.
     */
    private MapNode head;

    // Pushes the node and every node along its left chain, linking them through parent
    final void setChain(MapNode node) {
        MapNode top = null;

        MapNode current;
        for(current = node; current != null; current = current.left) {
            // Each node goes on top of the previous one, so the last node of the chain becomes the
            // head.
            current.parent = top;
            top = current;
        }

        this.head = top;
    }

    // Pops the top node, then pushes the left chain starting at its right node
    public final MapNode pop() {
        MapNode result = head;
        if (result == null) {
            return null;
        }
        MapNode top = result.parent;
        result.parent = null;
        for (MapNode current = result.right; current != null; current = current.left) {
            current.parent = top;
            top = current;
        }

        this.head = top;
        return result;
    }

}
