/*
 * A JLabel showing the given HTML with a hand cursor, where each click opens url in the default
 * browser.
 */
package net.dornetro.vl;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JLabel;

/**
 * Label that opens url in the browser on click.
 */
final class LinkLabel extends JLabel {

    LinkLabel(String html, String url) {
        super(html);
        this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    Desktop.getDesktop().browse(new URI(url));
                } catch (Exception ex) {
                    // A bad URI or a failed browse is only logged, so a click never throws into
                    // the event thread.
                    Log.severe(ex);
                }
            }
        });
    }
}
