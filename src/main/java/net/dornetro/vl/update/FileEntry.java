package net.dornetro.vl.update;

import java.util.ArrayList;
import java.util.List;

import net.dornetro.vl.IIIiii;
import net.dornetro.vl.iiIiii;
import net.dornetro.vl.iiiIii;

/**
 * One manifest file: path, size, md5 and url are read from required keys. Optional "versions" and
 * "contents" become null when missing or of the wrong node type.
 */
public final class FileEntry {
    public final String path;
    public final int size;
    public final String md5;
    public final String url;
    private DeflatedEntry versions;
    public final List<FileEntry> contents;
    public final int compression;
    
    public FileEntry(iiIiii obj) {
        this(obj, Compression.STORED);
    }
    
    public FileEntry(iiIiii obj, int compression) {
        this.path = obj.___13("path").___4();
        this.size = obj.___13("size").___5();
        this.md5 = obj.___13("md5").___4();
        this.url = obj.___13("url").___4();
        this.compression = compression;
        IIIiii versions = obj.___13("versions");
        if (versions != null && versions instanceof iiIiii)
            this.versions = new DeflatedEntry(versions.__());
        else
            this.versions = null;
        IIIiii contents = obj.___13("contents");
        // Only items of type iiIiii are kept, and nested entries are always STORED.
        if (contents != null && contents instanceof iiiIii) {
            this.contents = new ArrayList<>();
            for (IIIiii item : contents.___2()) {
                if (item instanceof iiIiii) {
                    this.contents.add(new FileEntry(item.__()));
                }
            }
        } else {
            this.contents = null;
        }
    }
    
    /**
     * Returns the deflated variant when present, otherwise this entry.
     */
    public FileEntry resolveVersion() {
        return (versions != null && versions.entry != null) ? versions.entry : this;
    }
}
