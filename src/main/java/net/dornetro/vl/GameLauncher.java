/*
 * Starts the game: launch hands the server to a GameThread, and runGame builds a class loader over
 * every jar under the server folder, assembles arguments from Settings and the server, then calls
 * the game's main method reflectively.
 */
package net.dornetro.vl;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dornetro.vl.update.LocalFile;

public final class GameLauncher {

    public static void launch(Server server, List<LocalFile> files) {
        new GameThread(server).start();
    }

    /**
     * Runs the game's main class from every jar of the client folder, in this thread.
     */
    static void runGame(Server server) throws Exception {
        List<URL> urls = new ArrayList<>();
        for (FoundFile jar : FileUtils.findFiles(server.dir(), Arrays.asList("jar")))
            urls.add(jar.file.toURI().toURL());
        JarClassLoader loader = new JarClassLoader(urls.toArray(new URL[0]), GameLauncher.class.getClassLoader());
        // Code that looks up classes or resources through the thread's context loader then sees
        // the game jars.
        Thread.currentThread().setContextClassLoader(loader);

        File assetsDir = new File(new File(Settings.DATA_DIR, server.version.folder), "assets");
        List<String> args = new ArrayList<>(Arrays.asList(
            "--username", Settings.username,
            "--version", server.version.name,
            "--gameDir", server.dir().getAbsolutePath(),
            "--assetsDir", assetsDir.getAbsolutePath(),
            "--assetIndex", server.version.assetIndex,
            "--uuid", Settings.playerUuid,
            "--accessToken", Settings.session,
            "--width", String.valueOf(Settings.width),
            "--height", String.valueOf(Settings.height)
        ));
        if (Settings.fullscreen)
            args.add("--fullscreen");
        // The server address goes last, so the game connects straight to that host and port.
        args.addAll(Arrays.asList("--server", server.host, "--port", String.valueOf(server.port)));

        // Passing true runs the class's static initializers here, and invoke returns only when
        // main returns.
        Class<?> main = Class.forName("net.minecraft.client.main.Main", true, loader);
        main.getMethod("main", String[].class).invoke(null, (Object) args.toArray(new String[0]));
    }
}
