/*
 * Pairs a manifest entry with its place on disk plus mutable check state: status starts as
 * "unchecked" and changed starts as false. The JSON constructor parses the entry and maps its path
 * under Settings.DATA_DIR, rejecting paths that normalize outside it.
 */
package net.dornetro.vl.update;

import java.io.File;
import java.nio.file.Path;

import net.dornetro.vl.Settings;
import com.google.gson.JsonObject;

public final class LocalFile {
    public final FileEntry entry;
    public File file;
    public String status;
    public boolean changed;
    
    public LocalFile(FileEntry entry, File file) {
        this.status = "unchecked";
        this.entry = entry;
        this.file = file;
    }
    
    public LocalFile(JsonObject node) {
        this.status = "unchecked";
        entry = new FileEntry(node);
        file = resolveInBase(new File(Settings.DATA_DIR, "."), entry.path);
    }
    
    /**
     * Both sides are made absolute and normalized before the prefix test. With base /data, the
     * path "../x" becomes /x, fails startsWith and throws. An allowed path returns the
     * unnormalized File under DATA_DIR.
     */
    private static File resolveInBase(File baseDir, String path) {
        Path base = baseDir.toPath().toAbsolutePath().normalize();
        Path target = base.resolve(new File(baseDir, path).toPath().toAbsolutePath().normalize());
        if (!target.normalize().startsWith(base))
            throw new IllegalArgumentException("Invalid file path: " + path);
        return new File(Settings.DATA_DIR, path);
    }
    
    @Override
    public String toString() {
        return "{LOCAL(" + file + " [" + status + "]), REMOTE(" + entry.url + " [" + entry.md5 + "])}";
    }
}
