package net.dornetro.vl;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import ru.vimeworld.brainstorm.NativeLauncherUtils;

final class GameThread extends Thread {

    private final iIiIi config;

    GameThread(iIiIi config) {
        this.config = config;
        this.setName("Minecraft Thread");
        // Non-daemon, so the JVM stays alive while the game runs after other threads end.
        this.setDaemon(false);
    }

    @Override
    public final void run() {
        JvmUtils.startDaemon(new I());
        System.setProperty("user.dir", config.__().getAbsolutePath());
        try {
            NativeLauncherUtils.setServerName(config.___);
            NativeLauncherUtils.setWorkingDirectory(config.__().getAbsolutePath());
        } catch (UnsatisfiedLinkError ignored) {
            IiIiIi.___6("Native call failed (" + ignored.getMessage() + ")");
        }
        
        try {
            switch (config.___2.___6) {
                // Any other version name matches no case, so nothing is started.
                case "1.8.8": case "1.8.8_dev": case "1.12.2-forge": case "1.16.5-forge":
                    IIIIIi.___2(config);
                    break;

            }
        } catch (Throwable ex) {
            IiIiIi.___9(ex, "Minecraft " + config.___2.___6 + " can't be started");
            ex.printStackTrace(new PrintWriter(new FileOutputStream(FileDescriptor.out), true));
            System.out.println("EXITTTTD");
            JvmUtils.crashJvm();
        }
        
        // This is reached both after the game call returns and after a startup failure has been
        // handled.
        System.out.println("EXITTTTT");
    }

}
