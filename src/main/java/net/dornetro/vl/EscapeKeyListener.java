/*
 * Closes the given message dialog when the Escape key is released and ignores other keys.
 */
package net.dornetro.vl;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class EscapeKeyListener extends KeyAdapter {
    /**
     * Dialog to close, set once by the constructor.
     */
    private MessageDialog dialog;

    EscapeKeyListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void keyReleased(KeyEvent event) {
        // Releasing Escape calls the dialog's close.
        if (event.getKeyCode() == KeyEvent.VK_ESCAPE) this.dialog.close();
    }
}
