/*
 * Non-daemon thread that prepares process state for a Server's game and then launches it. It
 * starts a HandlerRestorer daemon, points user.dir and the native working directory at the
 * server's directory, and calls GameLauncher.runGame only for the listed version names; any other
 * name does nothing. A launch failure is logged, printed to standard output, and ends the JVM.
 */
package net.dornetro.vl;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import ru.vimeworld.brainstorm.NativeLauncherUtils;

final class GameThread extends Thread {

    private final Server server;

    GameThread(Server server) {
        this.server = server;
        this.setName("Minecraft Thread");
        this.setDaemon(false);
    }

    @Override
    public final void run() {
        JvmUtils.startDaemon(new HandlerRestorer());
        System.setProperty("user.dir", server.dir().getAbsolutePath());
        try {
            NativeLauncherUtils.setServerName(server.client);
            NativeLauncherUtils.setWorkingDirectory(server.dir().getAbsolutePath());
        } catch (UnsatisfiedLinkError ignored) {
            Log.warning("Native call failed (" + ignored.getMessage() + ")");
        }
        
        try {
            switch (server.version.name) {
                case "1.8.8": case "1.8.8_dev": case "1.12.2-forge": case "1.16.5-forge":
                    GameLauncher.runGame(server);
                    break;

            }
        } catch (Throwable ex) {
            Log.severe(ex, "Minecraft " + server.version.name + " can't be started");
            ex.printStackTrace(new PrintWriter(new FileOutputStream(FileDescriptor.out), true));
            System.out.println("EXITTTTD");
            JvmUtils.crashJvm();
        }
        
        System.out.println("EXITTTTT");
    }

}
