package net.dornetro.vl;

import java.io.File;

/**
 * One server of the list. client is the client: the folder name in the data dir and the name of its
 * update list.
 */
public final class Server {
    public final String name;
    public String client;
    public final GameVersion version;
    final String host;
    final int port;

    public Server(String name, String host, int port, String version) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.version = Settings.VERSIONS.get(version);
    }

    public File dir() {
        return new File(Settings.DATA_DIR, client);
    }
}
