package net.dornetro.vl;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ButtonModel;
import javax.swing.JButton;

/**
 * Flat button: pressed while pressed, hover while hovered, else the background.
 */
final class FlatButton extends JButton {
    Color pressed, hover;

    FlatButton(String text) {
        super(text);
        this.setContentAreaFilled(false);
        this.setBorderPainted(false);
        this.setFocusPainted(false);
        this.setFocusable(false); // Esc goes to the dialog's key listener
        this.setRolloverEnabled(true);
    }

    @Override
    protected final void paintComponent(Graphics g) {
        ButtonModel model = getModel();
        g.setColor(model.isPressed() ? pressed : model.isRollover() ? hover : getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        super.paintComponent(g);
    }
}
