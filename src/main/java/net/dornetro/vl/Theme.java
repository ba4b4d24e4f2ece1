package net.dornetro.vl;

import java.awt.Color;

public abstract class Theme {
    public Color base, primary, secondary, accent, selected, danger, hover, pressed, active, border;

    /**
     * Sets a plain default for every colour but base, which the subclass constructor sets.
     */
    public void init() {
        primary = new Color(100, 100, 100);
        secondary = new Color(120, 120, 120);
        accent = new Color(80, 80, 80);
        selected = new Color(140, 140, 140);
        danger = new Color(200, 60, 60);
        hover = new Color(160, 160, 160);
        pressed = new Color(180, 180, 180);
        active = new Color(100, 100, 100);
        border = new Color(60, 60, 60);
    }

    /**
     * Moves each channel amount percent of the way to 255.
     */
    static Color lighten(Color c, int amount) {
        return new Color(
                c.getRed() + (255 - c.getRed()) * amount / 100,
                c.getGreen() + (255 - c.getGreen()) * amount / 100,
                c.getBlue() + (255 - c.getBlue()) * amount / 100
        );
    }
}
