package net.dornetro.vl;

import com.sun.javafx.tk.Toolkit;

import java.io.File;
import java.util.function.Consumer;

import javafx.application.Platform;

import net.dornetro.vl.jfx.bridges.CommonBridge;
import net.dornetro.vl.jfx.bridges.ConfigBridge;
import net.dornetro.vl.jfx.bridges.GameBridge;
import net.dornetro.vl.jfx.bridges.GuiBridge;
import net.dornetro.vl.jfx.bridges.UserBridge;

import netscape.javascript.JSObject;

/**
 * Launcher main window. It needs an unpacked interface in .data/html; without one the constructor
 * shows an error dialog and returns before setting any callbacks.
 */
public final class MainFrame extends WebFrame {

    private int retryCount = 0;

    @SuppressWarnings("Convert2Lambda")
    public MainFrame() {
        super("VimeWorld", 900, 600);
        if (!prepareHtml()) {
            BaseDialog frame = new MessageDialog("Ошибка", "Невозможно загрузить обновление").withActiveHeader(true);
            frame.exitOnHide = true;
            frame.fadeIn();
            return;
        }
        Log.info("Initializing main jfx frame");

        this.frame.setLocationRelativeTo(null);
        this.frame.setIconImage(Images.image("favicon.png"));

        // Runs once the page's JS window exists. The bridges are exposed as window._gui, _user,
        // _game, _common and _config before any startup script is run.
        this.onWindowReady = new Consumer<JSObject>() {
            @Override
            public void accept(JSObject window) {
                Net.hideSplash();
                bind(window, "_gui", new GuiBridge(MainFrame.this));
                bind(window, "_user", new UserBridge(MainFrame.this));
                bind(window, "_game", new GameBridge(MainFrame.this));
                bind(window, "_common", new CommonBridge(MainFrame.this));
                bind(window, "_config", new ConfigBridge());

                String callback = null;
                // An outdated launcher takes priority over the invalid-launch notice. When neither
                // applies, no script runs.
                if (VimeWorld.launcherUpdateFound) {
                    callback = "vw.showNeedUpdate()";
                } else if (!VimeWorld.updaterMode) {
                    callback = "vw.showInvalidLaunch()";
                }
                if (callback != null)
                    engine.executeScript(callback);
            }
        };

        // On the first failure discard the current html and unpack it again; give up after that
        this.onLoadFailed = () -> {
            if (retryCount > 0) {
                BaseDialog dialog = new MessageDialog("Ошибка", "Невозможно открыть окно лаунчера");
                dialog.exitOnHide = true;
                dialog.withActiveHeader(true).fadeIn();
                return;
            }
            // Counting before the retry sends a second failure to the dialog instead of looping.
            retryCount++;
            File root = new File(Settings.DATA_DIR, ".data"),
                html = new File(root, "html");
            // Any earlier html_broken is deleted first so the rename below has a free target.
            FileUtils.delete(new File(root, "html_broken"));
            html.renameTo(new File(root, "html_broken"));
            prepareHtml();
            MainFrame.this.load("./index.html");
        };
    }

    /**
     * Downloads html.zip when it is missing or its hash differs from the update info, then unpacks
     * it. Returns whether an interface is present afterwards. With no update info and neither zip
     * nor html, it gives up at once.
     */
    private static boolean prepareHtml() {
        File root = new File(Settings.DATA_DIR, ".data"),
            html = new File(root, "html"),
            htmlZip = new File(root, "downloaded.html.zip");
        root.mkdir();

        String[] htmlFiles = html.list();
        boolean htmlZipFound = htmlZip.exists(),
            htmlExists = htmlFiles != null && htmlFiles.length > 0;

        net.dornetro.vl.update.FileEntry info = net.dornetro.vl.update.Manifest.getEntry("html.zip");
        if (info != null) {
            // A fresh download forces re-unpacking even if html already has files. A failed
            // download leaves both flags as they were, so unpacked files are kept, or an existing
            // zip is unpacked when there are none.
            if (!htmlZipFound || !Net.hashFile(htmlZip).equals(info.md5)) {
                try {
                    net.dornetro.vl.update.FileDownloader.download(info, htmlZip, "Загрузка интерфейса");
                    htmlExists = false;
                    htmlZipFound = true;
                } catch (Exception e) {
                    Log.severe(e);
                }
            }
        } else {
            if (!htmlZipFound && (!htmlExists)) return false;
        }
        if (!htmlExists && htmlZipFound) {
            Log.info("Unpacking html to " + html);
            // One previous generation is kept as html_old.
            if (html.exists()) {
                File oldHtml = new File(root, "html_old");
                if (oldHtml.exists()) FileUtils.delete(oldHtml);
                html.renameTo(oldHtml);
            }
            FileUtils.delete(html);
            FileUtils.unzip(htmlZip, html);
            htmlExists = true;
        }
        return htmlExists;
    }

    public final void showOhSnap(String title, String body) {
        // Both texts are handed to the page's ohSnap as arguments, so none of their characters is
        // read as script.
        // The call must run on the FX thread, so other threads post it with runLater.
        Runnable run = () -> ((JSObject) engine.executeScript("window")).call("ohSnap", title, body);
        if (Toolkit.getToolkit().isFxUserThread()) {
            run.run();
        } else {
            Platform.runLater(run);
        }
    }
}
