/*
 * Loads an image from the class path root, putting a slash before the name given.
 */
package net.dornetro.vl;

import java.awt.Image;

import javax.swing.ImageIcon;

public final class Images {

    public static Image image(String name) {
        return icon(name).getImage();
    }

    static ImageIcon icon(String name) {
        return new ImageIcon(Images.class.getResource("/" + name));
    }
}
