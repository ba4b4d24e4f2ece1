/*
 * Shows local HTML pages in an undecorated Swing window that holds a JavaFX WebView. The
 * constructor creates the panel, attaches the move/resize listeners, then builds the view and its
 * load listener on the FX thread. When a load succeeds, onWindowReady receives the page's
 * JavaScript window and the frame is made visible; when it fails, onLoadFailed runs if set.
 * Callers use bind from onWindowReady to expose Java objects to the page.
 */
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
public class WebFrame {

    public final JFrame frame;
    public final JFXPanel panel;
    public final MoveResizeHandler moveResizeHandler;
    WebEngine engine;
    public Runnable onLoadFailed; // Page failed to load
    public Consumer<JSObject> onWindowReady; // Page's window is ready
    private final List<Object> bridges = new ArrayList<>(); // Keeps the bridges from being collected

    WebFrame(String title, int width, int height) {
        frame = new JFrame(title);
        frame.setUndecorated(true);
        frame.setSize(width, height);

        // Creating the panel first starts the FX toolkit
        panel = new JFXPanel();
        // The panel is sized like the frame so the page fills the window.
        panel.setSize(width, height);
        frame.add(panel);

        moveResizeHandler = new MoveResizeHandler(this);
        panel.addMouseListener(moveResizeHandler);
        panel.addMouseMotionListener(moveResizeHandler);
        frame.addComponentListener(new WindowResizeListener(this));

        Response.runOnFxThread(() -> {
            WebView view = new WebView();
            engine = view.getEngine();
            engine.getLoadWorker().stateProperty().addListener((observable, oldState, state) -> {
                if (state == Worker.State.SUCCEEDED) {
                    // onWindowReady is called without a null check, so it must be set before the
                    // first load finishes. The frame becomes visible only after a successful load.
                    onWindowReady.accept((JSObject) engine.executeScript("window"));
                    frame.setVisible(true);
                } else if (state == Worker.State.FAILED && onLoadFailed != null) {
                    onLoadFailed.run();
                }
            });
            panel.setScene(new Scene(view));
        });
    }

    final void bind(JSObject window, String name, Object bridge) {
        bridges.add(bridge);
        // The bridge becomes a property of the page's window object under the given name, so page
        // scripts can reach it as window.name.
        window.setMember(name, bridge);
    }

    final void load(String page) {
        File html = new File(new File(Settings.DATA_DIR, ".data"), "html");
        // For page "login.html" this gives a file: URI to DATA_DIR/.data/html/login.html;
        // normalize removes any "." and ".." segments.
        String url = new File(html, page).toURI().normalize().toString();
        Response.runOnFxThread(() -> engine.load(url));
    }

    public final void close() {
        frame.setVisible(false);
        frame.dispose();
    }
}
