package net.dornetro.vl;

/**
 * One game version: its name, its folder in the data dir, the asset index and the stored
 * assets.zip md5.
 */
public final class GameVersion {
    final String name;
    public final String folder;
    String assetIndex;
    public String assetsMd5 = "";

    GameVersion(String name) {
        this.name = name;
        this.folder = name;
    }
}
