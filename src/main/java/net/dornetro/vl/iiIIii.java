package net.dornetro.vl;

import java.awt.Image;

import javax.swing.ImageIcon;

public final class iiIIii {

    public static Image __(String name) {
        return ___2(name).getImage();
    }

    static ImageIcon ___2(String name) {
        return new ImageIcon(iiIIii.class.getResource("/" + name));
    }
}
