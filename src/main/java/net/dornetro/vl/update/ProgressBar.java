/*
 * Percentage bar fixed at 250 by 25 pixels at (25, 60) for a null-layout parent. It shows its
 * initial text until the first ProgressUpdate replaces it.
 */
package net.dornetro.vl.update;

import java.awt.Color;

import javax.swing.JProgressBar;
import javax.swing.plaf.basic.BasicProgressBarUI;

final class ProgressBar extends JProgressBar {
    public ProgressBar() {
        setMaximum(100);
        setMinimum(0);
        setSize(250, 25);
        setLocation(25, 60);
        setBackground(Color.WHITE);
        setForeground(new Color(0, 200, 255));
        setBorderPainted(false);
        setStringPainted(true);
        setFont(getFont().deriveFont(13f));
        setString("Соединение...");
        // In BasicProgressBarUI the selection background colours text over the unfilled part and
        // the selection foreground colours text over the filled part, so the label stays readable
        // on both.
        setUI(new BasicProgressBarUI() {
            protected Color getSelectionBackground() {
                return FileDownloader.BLUE_DARK;
            }
            
            protected Color getSelectionForeground() {
                return Color.WHITE;
            }
        });
    }
}
