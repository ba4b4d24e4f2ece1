/*
 * Lets a mouse drag move an UpdaterWindow while keeping it fully on screen. mousePressed records
 * where the press landed on the event source, and each mouseDragged places the window so that
 * point stays under the cursor, clamped to the screen size read at construction.
 */
package net.dornetro.vl.update;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DragListener extends MouseAdapter {
    private Point offset = new Point(0, 0);
    private final Dimension screenSize;
    private UpdaterWindow container;
    
    DragListener(UpdaterWindow container) {
        this.screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        this.container = container;
    }
    
    public final void mouseDragged(MouseEvent e) {
        Point mp = e.getLocationOnScreen();
        int x = mp.x - this.offset.x;
        int y = mp.y - this.offset.y;
        if (x <= 0) x = 0;
        // Example: on a 1920-wide screen with a 300-wide window, cursor x 1900 and offset x 10
        // give x 1890; 1890 + 300 reaches 1920, so x becomes 1620.
        if (x + this.container.getWidth() >= this.screenSize.width) x = this.screenSize.width - this.container.getWidth();
        if (y <= 0) y = 0;
        if (y + this.container.getHeight() >= this.screenSize.height) y = this.screenSize.height - this.container.getHeight();
        this.container.setLocation(x, y);
    }
    
    public final void mousePressed(MouseEvent e) {
        this.offset = e.getPoint();
    }
}
