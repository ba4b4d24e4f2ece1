package net.dornetro.vl.update;

import javafx.application.Platform;

import net.dornetro.vl.IiiiI;
import net.dornetro.vl.iIiIi;
import net.dornetro.vl.jfx.bridges.GameBridge;

public final class BridgeUpdater extends iiiI {
    private final GameBridge bridge;
    private final IiiiI view;
    
    public BridgeUpdater(GameBridge bridge, IiiiI view, iIiIi config) {
        super(config);
        this.bridge = bridge;
        this.view = view;
    }
    
    /**
     * Progress and status are written directly on the calling thread; only the error and finish
     * paths go through runLater.
     */
    @Override
    protected final void ___7(float progress) {
        bridge.progress = progress;
    }
    
    @Override
    protected final void ___10(String status) {
        bridge.status = status;
    }
    
    @Override
    protected final void ___9(String error) {
        // JavaFX UI state must change on the FX application thread.
        Platform.runLater(() -> {
            bridge.running = false;
            view.___5(error, "red");
        });
    }
    
    @Override
    protected final void ___11() {
        Platform.runLater(() -> {
            bridge.running = false;
            view.___3();
        });
        // Exit is requested right after the final UI update is queued.
        Platform.exit();
        Runtime.getRuntime().gc();
        Runtime.getRuntime().runFinalization();
    }
}
