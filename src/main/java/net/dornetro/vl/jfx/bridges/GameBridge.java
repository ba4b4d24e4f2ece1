/*
 * Backs the page's game actions for the server chosen by index into Settings.servers: opening its
 * folders, deleting its client and starting an update through BridgeUpdater. The updater is given
 * this bridge, whose public fields hold progress, a running flag and status text. While running is
 * true, a second start and deletion are both refused. The folder and delete actions call
 * checkSelected first, which shows a red notice and aborts when no valid server is picked.
 */
package net.dornetro.vl.jfx.bridges;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import net.dornetro.vl.Log;
import net.dornetro.vl.JvmUtils;
import net.dornetro.vl.MainFrame;
import net.dornetro.vl.Settings;
import net.dornetro.vl.FileUtils;
import net.dornetro.vl.update.BridgeUpdater;

public class GameBridge {

    /**
     * -1 means nothing is selected; checkSelected rejects it.
     */
    private       int       selected = -1;
    private final MainFrame gui;

    public float   progress = 30;
    public boolean running  = false;
    public String  status   = "Загрузка клиента";

    public GameBridge(MainFrame wnd) {
        gui = wnd;
    }

    /**
     * Also records the server's name in Settings.server, which ConfigBridge.getLastServer reports.
     */
    public void setSelected(int id) {
        selected = id;
        Settings.server = Settings.servers[selected].name;
    }

    public int getSelected() {
        return selected;
    }

    public void openClientDir() {
        if (!checkSelected())
            return;
        File workDir = Settings.servers[selected].dir();
        // Creates the client folder when it is missing so the file manager has something to open.
        // A missing screenshots folder is reported to the user instead.
        if (!workDir.exists())
            workDir.mkdirs();
        open(workDir, "Cant open client dir");
    }

    public void openScreenshotsDir() {
        if (!checkSelected())
            return;
        File dir = new File(Settings.servers[selected].dir(), "screenshots");
        if (!dir.exists()) {
            gui.showOhSnap("Вы еще не сохранили ни одного скриншота", "orange");
            return;
        }
        open(dir, "Cant open client dir");
    }

    public void openLauncherDir() {
        open(Settings.DATA_DIR, "Cant open launcher dir");
    }

    public void deleteClient() {
        if (!checkSelected())
            return;
        if (running) {
            gui.showOhSnap("В данный момент нельзя совершить это действие...", "red");
            return;
        }
        FileUtils.delete(Settings.servers[selected].dir());
        gui.showOhSnap("Клиент успешно удалён", "green");
    }

    public void startUpdate() {
        if (running) {
            gui.showOhSnap("Запуск игры уже идет", "green");
            return;
        }
        try {
            // Set before the updater is built so a concurrent second call is refused. It is reset
            // only if construction or start throws; on success this method leaves it true.
            running = true;
            new BridgeUpdater(this, gui, Settings.servers[selected]).start();
        } catch (Exception e) {
            running = false;
            Log.severe(e);
        }
    }

    /** Opens the folder in the desktop's file manager off the JavaFX thread, where AWT's Desktop locks up. */
    private void open(File dir, String error) {
        JvmUtils.startDaemon(() -> {
            try {
                Desktop.getDesktop().open(dir);
            } catch (IOException e) {
                Log.severe(e, error);
                gui.showOhSnap("Произошла ошибка при открытии папки", "red");
            }
        });
    }

    /**
     * The valid range is 0 to servers.length - 1, so with an empty list every index fails.
     */
    private boolean checkSelected() {
        if (selected < 0 || selected >= Settings.servers.length) {
            gui.showOhSnap("Вы не выбрали сервер", "red");
            return false;
        }
        return true;
    }
}
