package net.dornetro.vl;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class WindowResizeListener extends ComponentAdapter {
    private WebFrame frame;

    WindowResizeListener(WebFrame frame) {
        this.frame = frame;
    }

    /**
     * Copies frame's width and height onto panel on every resize.
     */
    public final void componentResized(ComponentEvent event) {
        this.frame.panel.setSize(this.frame.frame.getWidth(), this.frame.frame.getHeight());
    }
}
