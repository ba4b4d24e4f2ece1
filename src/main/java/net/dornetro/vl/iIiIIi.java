package net.dornetro.vl;

import java.awt.Color;

public abstract class iIiIIi {
    public Color __, ___6, ___, ____, _____, ______, _______, ________, _________, __________;

    /**
     * Sets a plain default for every colour but __, which the subclass constructor sets.
     */
    public void ___2() {
        ___6 = new Color(100, 100, 100);
        ___ = new Color(120, 120, 120);
        ____ = new Color(80, 80, 80);
        _____ = new Color(140, 140, 140);
        ______ = new Color(200, 60, 60);
        _______ = new Color(160, 160, 160);
        ________ = new Color(180, 180, 180);
        _________ = new Color(100, 100, 100);
        __________ = new Color(60, 60, 60);
    }

    /**
     * Moves each channel amount percent of the way to 255.
     */
    static Color __(Color c, int amount) {
        return new Color(
                c.getRed() + (255 - c.getRed()) * amount / 100,
                c.getGreen() + (255 - c.getGreen()) * amount / 100,
                c.getBlue() + (255 - c.getBlue()) * amount / 100
        );
    }
}
