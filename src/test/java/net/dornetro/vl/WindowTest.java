package net.dornetro.vl;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class WindowTest {

    private static MouseEvent at(Component source, int id, int x, int y) {
        return new MouseEvent(source, id, 0, 0, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
    }

    @Test
    void dragAndResizeAreClamped() throws Exception {
        WebFrame window = new WebFrame("t", 900, 600);
        SwingUtilities.invokeAndWait(() -> window.frame.setVisible(true));
        try {
            MoveResizeHandler mouse = window.moveResizeHandler;
            // Lets the X server's answer to one resize or move arrive before the next is checked.
            Robot robot = new Robot();
            int maxY = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().height;

            Point p = MouseInfo.getPointerInfo().getLocation();
            mouse.startResize();
            mouse.mouseDragged(at(window.panel, MouseEvent.MOUSE_DRAGGED, p.x + 50, p.y + 40));
            robot.waitForIdle();
            assertEquals(new Dimension(950, 640), window.frame.getSize());
            mouse.mouseDragged(at(window.panel, MouseEvent.MOUSE_DRAGGED, p.x - 400, p.y - 400));
            robot.waitForIdle();
            assertEquals(new Dimension(800, 500), window.frame.getSize());

            Point corner = window.frame.getLocationOnScreen();
            p = MouseInfo.getPointerInfo().getLocation();
            mouse.startMove();
            mouse.mouseDragged(at(window.panel, MouseEvent.MOUSE_DRAGGED, p.x + 10, maxY + 300));
            robot.waitForIdle();
            assertEquals(new Point(corner.x + 10, maxY - (p.y - corner.y)), window.frame.getLocation());

            mouse.mouseReleased(at(window.panel, MouseEvent.MOUSE_RELEASED, 0, 0));
            mouse.mouseDragged(at(window.panel, MouseEvent.MOUSE_DRAGGED, p.x + 70, p.y + 70));
            robot.waitForIdle();
            assertEquals(new Point(corner.x + 10, maxY - (p.y - corner.y)), window.frame.getLocation());
            assertEquals(new Dimension(800, 500), window.frame.getSize());
        } finally {
            window.close();
        }
    }

    @Test
    void messageDialogAddsTheForumLinkOnceAndClosesOnEscape() throws Exception {
        UiSetup.setupLookAndFeel();
        MessageDialog dialog = new MessageDialog("Ошибка", "Текст");
        int parts = dialog.contentPanel.getComponentCount();
        Dimension plain = dialog.getSize();
        dialog.withForumLink(true);
        Dimension linked = dialog.getSize();
        assertEquals(parts + 1, dialog.contentPanel.getComponentCount());
        assertTrue(linked.height > plain.height);
        assertSame(dialog, dialog.withForumLink(true));
        assertEquals(parts + 1, dialog.contentPanel.getComponentCount());
        assertEquals(linked, dialog.getSize());

        dialog.setVisible(true);
        KeyEvent escape = new KeyEvent(dialog, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener listener : dialog.getKeyListeners()) {
            listener.keyReleased(escape);
        }
        for (int i = 0; i < 100 && dialog.isVisible(); i++) {
            Thread.sleep(20);
        }
        assertFalse(dialog.isVisible());
    }
}
