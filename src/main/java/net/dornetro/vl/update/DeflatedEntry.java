package net.dornetro.vl.update;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class DeflatedEntry {
    public final FileEntry entry;
    
    /**
     * entry stays null unless "deflate" is a JsonObject node; the instanceof test also rules out
     * null.
     */
    public DeflatedEntry(JsonObject node) {
        FileEntry deflatedEntry = null;
        JsonElement deflateNode = node.get("deflate");
        if (deflateNode != null && deflateNode instanceof JsonObject)
            deflatedEntry = new FileEntry(deflateNode.getAsJsonObject(), Compression.DEFLATED);
        this.entry = deflatedEntry;
    }
}
