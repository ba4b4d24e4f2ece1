package net.dornetro.vl;

import java.awt.Color;

public final class BlueTheme extends iIiIIi {
    /**
     * Only __ is set here. The rest is set when ___2 runs.
     */
    public BlueTheme() {
        __ = new Color(33, 139, 194);
    }
    
    /**
     * The base ___2 runs first, so the values below override what it sets.
     */
    public final void ___2() {
        super.___2();
        ___6 = new Color(0, 180, 240);
        ___ = new Color(23, 193, 249);
        ____ = new Color(2, 168, 224);
        new Color(78, 174, 255);
        new Color(99, 184, 255);
        new Color(66, 155, 240);
        _____ = new Color(48, 164, 244);
        // danger
        ______ = new Color(240, 100, 100);
        _______ = new Color(0, 200, 255);
        ________ = new Color(40, 210, 255);
        _________ = new Color(0, 180, 240);
        new Color(80, 160, 210);
    }
}
