package net.dornetro.vl;

import java.io.File;

/**
 * One server of the list. ___ is the client: the folder name in the data dir and the name of its
 * update list.
 */
public final class iIiIi {
    public final String __;
    public String ___;
    public final iiIIiI ___2;
    final String host;
    final int port;

    public iIiIi(String name, String host, int port, String version) {
        this.__ = name;
        this.host = host;
        this.port = port;
        this.___2 = Settings.VERSIONS.get(version);
    }

    public File __() {
        return new File(Settings.DATA_DIR, ___);
    }
}
