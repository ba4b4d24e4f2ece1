package net.dornetro.vl;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ButtonModel;
import javax.swing.JButton;

/**
 * Flat button: __ while pressed, ___6 while hovered, else the background.
 */
final class iIIIi extends JButton {
    Color __, ___6;

    iIIIi(String text) {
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
        g.setColor(model.isPressed() ? __ : model.isRollover() ? ___6 : getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        super.paintComponent(g);
    }
}
