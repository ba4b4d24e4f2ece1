package net.dornetro.vl;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class EscapeKeyListener extends KeyAdapter {
    private MessageDialog dialog;

    EscapeKeyListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void keyReleased(KeyEvent event) {
        // 27 is the Escape key code, so releasing Escape calls the dialog's close.
        if (event.getKeyCode() == 27) this.dialog.close();
    }
}
