/*
 * Shows a borderless 300x115 always-on-top frame with a gradient background, a progress bar, a
 * title label and the given text centred near the bottom; a DragListener on the frame takes both
 * mouse and motion events, and closing the frame exits the JVM.
 */
package net.dornetro.vl.update;

import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import net.dornetro.vl.Images;

final class UpdaterWindow extends JFrame {
    public JProgressBar progressBar;
    
    public UpdaterWindow(String file) {
        super("VimeWorld Updater");
        this.setUndecorated(true);
        this.setSize(300, 115);
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setLocationRelativeTo(null);
        this.setAlwaysOnTop(true);
        
        this.setContentPane(new GradientPanel());
        this.getContentPane().add(progressBar = new ProgressBar());
        this.getContentPane().add(new TitleLabel());
        JLabel label = new JLabel(file);
        label.setFont(label.getFont().deriveFont(13f));
        label.setSize(label.getPreferredSize());
        // Centres the label in the 300-pixel width: a 100-pixel label is placed at x = 100.
        label.setLocation(150 - label.getSize().width / 2, 90);
        label.setForeground(Color.WHITE);
        this.getContentPane().add(label);
        
        DragListener mml = new DragListener(this);
        this.addMouseMotionListener(mml);
        this.addMouseListener(mml);
        
        this.setIconImage(Images.image("favicon.png"));
        this.setVisible(true);
    }
}
