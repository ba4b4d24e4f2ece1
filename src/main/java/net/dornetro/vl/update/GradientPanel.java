/*
 * Background panel with a null layout, so children such as ProgressBar and TitleLabel place
 * themselves with setLocation. It has a border one shade darker than the light blue and a fill
 * that fades vertically from BLUE_LIGHT at the top to BLUE_DARK at the bottom.
 */
package net.dornetro.vl.update;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

final class GradientPanel extends JPanel {
    public GradientPanel() {
        this.setLayout(null);
        this.setBorder(BorderFactory.createLineBorder(FileDownloader.BLUE_LIGHT.darker()));
    }
    
    protected final void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Both gradient endpoints have x = 0, so the colour changes only with height, and the
        // gradient is rebuilt from the current height on every paint.
        g2d.setPaint(new GradientPaint(0.0F, 0.0F, FileDownloader.BLUE_LIGHT, 0.0F, this.getHeight(), FileDownloader.BLUE_DARK));
        g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
    }
}
