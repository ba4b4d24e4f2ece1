package net.dornetro.vl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JFrame;

import netscape.javascript.JSObject;

/**
 * Undecorated window showing a WebView page from .data/html in the data dir.
 */
public class IiIIii {

    public final JFrame ___2;
    public final JFXPanel ___3;
    public final IiIiiI ___4;
    WebEngine ___5;
    public Runnable ___10; // Page failed to load
    public Consumer<JSObject> ___11; // Page's window is ready
    private final List<Object> bridges = new ArrayList<>(); // Keeps the bridges from being collected

    IiIIii(String title, int width, int height) {
        ___2 = new JFrame(title);
        ___2.setUndecorated(true);
        ___2.setSize(width, height);

        // Creating the panel first starts the FX toolkit
        ___3 = new JFXPanel();
        ___3.setSize(width, height);
        ___2.add(___3);

        ___4 = new IiIiiI(this);
        ___3.addMouseListener(___4);
        ___3.addMouseMotionListener(___4);
        ___2.addComponentListener(new WindowResizeListener(this));

        Response.runOnFxThread(() -> {
            WebView view = new WebView();
            ___5 = view.getEngine();
            ___5.getLoadWorker().stateProperty().addListener((observable, oldState, state) -> {
                if (state == Worker.State.SUCCEEDED) {
                    ___11.accept((JSObject) ___5.executeScript("window"));
                    ___2.setVisible(true);
                } else if (state == Worker.State.FAILED && ___10 != null) {
                    ___10.run();
                }
            });
            ___3.setScene(new Scene(view));
        });
    }

    final void __(JSObject window, String name, Object bridge) {
        bridges.add(bridge);
        window.setMember(name, bridge);
    }

    final void ___2(String page) {
        File html = new File(new File(Settings.DATA_DIR, ".data"), "html");
        String url = new File(html, page).toURI().normalize().toString();
        Response.runOnFxThread(() -> ___5.load(url));
    }

    public final void ___3() {
        ___2.setVisible(false);
        ___2.dispose();
    }
}
