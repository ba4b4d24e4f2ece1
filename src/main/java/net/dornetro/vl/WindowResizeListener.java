package net.dornetro.vl;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class WindowResizeListener extends ComponentAdapter {
    private IiIIii frame;

    WindowResizeListener(IiIIii frame) {
        this.frame = frame;
    }

    /**
     * Copies frame.___2's width and height onto frame.___3 on every resize.
     */
    public final void componentResized(ComponentEvent event) {
        this.frame.___3.setSize(this.frame.___2.getWidth(), this.frame.___2.getHeight());
    }
}
