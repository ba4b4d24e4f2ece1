package net.dornetro.vl;

import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class MoveResizeHandler extends MouseAdapter {

    private WebFrame window; // Window being moved or resized
    private final int maxY = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().height;// Height of the usable screen area
    private int mode = DragMode.IDLE; // Idle mode
    private Point dragOffset = new Point(0, 0); // Pointer offset captured when the drag started

    public MoveResizeHandler(WebFrame window) {
        this.window = window;
    }

    @Override()
    public final void mouseDragged(MouseEvent e) {
        // The lookup uses mode - 1, so mode must stay a valid one-based index into DragModeCases.BY_MODE.
        switch (DragModeCases.BY_MODE[mode - 1]) { // Check mode
            case 1: // Move
                Point dragged = e.getLocationOnScreen(); // Get screen position

                int newX = dragged.x - dragOffset.x; // New window X
                int newY = dragged.y - dragOffset.y; // New window Y

                // Clamps only when the pointer goes below the usable area. For example, with maxY
                // 1040 and offset.y 10, newY stays 1030.
                if (dragged.y > maxY) {
                    newY = maxY - dragOffset.y;
                }

                // Update the frame location
                window.frame.setLocation(newX, newY);
                break;
            case 2: // Resize
                Point newSize = e.getLocationOnScreen(); // Get screen position

                int newWidth = newSize.x - dragOffset.x; // New window width
                int newHeight = newSize.y - dragOffset.y; // New window height

                // For example, a 900 px window grabbed at x 1000 has offset 100. Dragging to x 850
                // would give 750, which is clamped to 800.
                if (newWidth < 800) {
                    newWidth = 800; // Min width
                }
                if (newHeight < 500) {
                    newHeight = 500; // Min height
                }

                // Update the frame size
                window.frame.setSize(
                        newWidth,
                        newHeight
                );
                break;
            default:
                break;
        }
    }

    @Override()
    public final void mouseReleased(MouseEvent e) { // Call on release
        mode = DragMode.IDLE; // Reset mode to idle
    }

    /**
     * Call on mouse press to start moving. mouseReleased returns the handler to idle.
     */
    public final void startMove() {
        Point mouse = MouseInfo.getPointerInfo().getLocation(); // Get current mouse position
        Point currentPos = window.frame.getLocationOnScreen(); // Get current window position
        dragOffset = new Point( // Offset of the pointer from the window corner
                mouse.x - currentPos.x, mouse.y - currentPos.y
        );

        mode = DragMode.MOVE; // Set mode to move
    }

    public final void startResize() {
        Point mouse = MouseInfo.getPointerInfo().getLocation(); // Get current mouse position
        // Keeping this offset fixed holds the pointer at the same distance from the bottom-right
        // corner throughout the resize.
        dragOffset = new Point( // Offset of the pointer from the window size
                mouse.x - window.frame.getWidth(), mouse.y - window.frame.getHeight()
        );

        mode = DragMode.RESIZE; // Set mode to resize
    }
}
