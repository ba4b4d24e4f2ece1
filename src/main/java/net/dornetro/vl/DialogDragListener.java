/*
 * Moves a BaseDialog with the mouse: mousePressed stores the grab point inside the dialog, and
 * mouseDragged keeps that point under the pointer.
 */
package net.dornetro.vl;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Drags an undecorated dialog by the grab point, kept on screen.
 */
final class DialogDragListener extends MouseAdapter {
    private final BaseDialog dialog;
    private final int width, height;
    private final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    private Point offset = new Point(0, 0);

    DialogDragListener(BaseDialog dialog, int width, int height) {
        this.dialog = dialog;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        this.offset = e.getPoint();
    }

    @Override
    public final void mouseDragged(MouseEvent e) {
        Point mp = e.getLocationOnScreen();
        // Clamped to 0 through screen width minus dialog width, for example 0 to 1520 for a 400 px
        // dialog on a 1920 px screen, so the dialog stays within the screen size read at
        // construction.
        int x = Math.max(0, Math.min(mp.x - offset.x, screenSize.width - width));
        int y = Math.max(0, Math.min(mp.y - offset.y, screenSize.height - height));
        this.dialog.setLocation(x, y);
    }
}
