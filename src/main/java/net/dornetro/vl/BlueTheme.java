package net.dornetro.vl;

import java.awt.Color;

public final class BlueTheme extends Theme {
    /**
     * Only base is set here. The rest is set when init runs.
     */
    public BlueTheme() {
        base = new Color(33, 139, 194);
    }
    
    /**
     * The base init runs first, so the values below override what it sets.
     */
    public final void init() {
        super.init();
        primary = new Color(0, 180, 240);
        secondary = new Color(23, 193, 249);
        accent = new Color(2, 168, 224);
        selected = new Color(48, 164, 244);
        // danger
        danger = new Color(240, 100, 100);
        hover = new Color(0, 200, 255);
        pressed = new Color(40, 210, 255);
        active = new Color(0, 180, 240);
    }
}
