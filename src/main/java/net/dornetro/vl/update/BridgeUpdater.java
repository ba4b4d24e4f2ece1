/*
 * Routes the update callbacks of UpdaterBase to a GameBridge and the MainFrame. Progress and
 * status are written straight into bridge fields on the calling thread. Errors and completion are
 * queued onto the JavaFX thread, where they clear bridge.running and then either show the error in
 * red or close the view. Completion also asks JavaFX to exit and requests garbage collection and
 * finalization.
 */
package net.dornetro.vl.update;

import javafx.application.Platform;

import net.dornetro.vl.MainFrame;
import net.dornetro.vl.Server;
import net.dornetro.vl.jfx.bridges.GameBridge;

public final class BridgeUpdater extends UpdaterBase {
    private final GameBridge bridge;
    private final MainFrame view;
    
    public BridgeUpdater(GameBridge bridge, MainFrame view, Server server) {
        super(server);
        this.bridge = bridge;
        this.view = view;
    }
    
    @Override
    protected final void onProgress(float progress) {
        bridge.progress = progress;
    }
    
    @Override
    protected final void onStatus(String status) {
        bridge.status = status;
    }
    
    @Override
    protected final void onError(String error) {
        Platform.runLater(() -> {
            bridge.running = false;
            view.showOhSnap(error, "red");
        });
    }
    
    @Override
    protected final void onFinished() {
        Platform.runLater(() -> {
            bridge.running = false;
            view.close();
        });
        Platform.exit();
        Runtime.getRuntime().gc();
        Runtime.getRuntime().runFinalization();
    }
}
