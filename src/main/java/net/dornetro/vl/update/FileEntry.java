/*
 * Parses one manifest JSON object into a description of a downloadable file: its path, size, md5
 * and URL, an optional list of nested entries, and an optional deflated alternative. DeflatedEntry
 * builds the alternative from "versions.deflate" with DEFLATED compression, and resolveVersion
 * hands it out in place of this entry when present.
 */
package net.dornetro.vl.update;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;

public final class FileEntry {
    public final String path;
    public final int size;
    public final String md5;
    public final String url;
    /**
     * Holds the optional deflated variant, or null when "versions" is absent or not an object.
     */
    private DeflatedEntry versions;
    public final List<FileEntry> contents;
    public final int compression;
    
    public FileEntry(JsonObject obj) {
        this(obj, Compression.STORED);
    }
    
    public FileEntry(JsonObject obj, int compression) {
        // path, size, md5 and url are required: Gson's get returns null for a missing key, so
        // getAsString or getAsInt then throws.
        this.path = obj.get("path").getAsString();
        this.size = obj.get("size").getAsInt();
        this.md5 = obj.get("md5").getAsString();
        this.url = obj.get("url").getAsString();
        this.compression = compression;
        JsonElement versions = obj.get("versions");
        if (versions != null && versions instanceof JsonObject)
            this.versions = new DeflatedEntry(versions.getAsJsonObject());
        else
            this.versions = null;
        JsonElement contents = obj.get("contents");
        // Only items of type JsonObject are kept, and nested entries are always STORED.
        if (contents != null && contents instanceof JsonArray) {
            this.contents = new ArrayList<>();
            for (JsonElement item : contents.getAsJsonArray()) {
                if (item instanceof JsonObject) {
                    this.contents.add(new FileEntry(item.getAsJsonObject()));
                }
            }
        } else {
            this.contents = null;
        }
    }
    
    /**
     * Returns the DEFLATED variant if both the versions object and its deflate entry exist,
     * otherwise this entry. FileDownloader calls it before choosing the URL.
     */
    public FileEntry resolveVersion() {
        return (versions != null && versions.entry != null) ? versions.entry : this;
    }
}
