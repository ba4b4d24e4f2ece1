package net.dornetro.vl.update;

import net.dornetro.vl.IIIiii;
import net.dornetro.vl.iiIiii;

public final class DeflatedEntry {
    public final FileEntry entry;
    
    /**
     * entry stays null unless "deflate" is an iiIiii node; the instanceof test also rules out
     * null.
     */
    public DeflatedEntry(iiIiii node) {
        FileEntry deflatedEntry = null;
        IIIiii deflateNode = node.___13("deflate");
        if (deflateNode != null && deflateNode instanceof iiIiii)
            deflatedEntry = new FileEntry(deflateNode.__(), Compression.DEFLATED);
        this.entry = deflatedEntry;
    }
}
