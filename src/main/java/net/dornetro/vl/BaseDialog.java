/*
 * Builds an undecorated, always-on-top Swing dialog with a header label above an absolutely laid
 * out content panel, both in the pressed UI colour. Subclasses fill contentPanel and then call
 * setupWindow, which sizes and centres the dialog and attaches drag handling. fadeIn and fadeOut
 * share one fadeThread: each interrupts the previous animation before starting its own daemon
 * thread, so a show and a hide never animate at once. fadeOut honours autoHide and, when
 * exitOnHide is set, ends the JVM after disposal.
 */
package net.dornetro.vl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BaseDialog extends JDialog {

    protected JPanel contentPanel;
    private JPanel headerPanel;
    private JLabel label;
    /**
     * labelWidth is the header label's preferred width at 18pt, measured in the constructor so
     * subclasses can size or place content around it.
     */
    protected int width, height, labelWidth;
    
    private boolean autoHide = true;
    public boolean exitOnHide = false;
    
    private Thread fadeThread;

    public BaseDialog(String label) {
        this.setAlwaysOnTop(true);
        this.setTitle("Launcher");
        this.setIconImage(Images.image("favicon.png"));
        this.setUndecorated(true);
        this.setResizable(false);
        this.setLocationRelativeTo(null);

        JPanel rawArea = new JPanel();
        rawArea.setBorder(BorderFactory.createLineBorder(UiSetup.pressedColor().darker()));
        rawArea.setLayout(new BorderLayout());
        rawArea.setBackground(UiSetup.pressedColor());
        add(rawArea);

        this.label = new JLabel(label);
        this.label.setFont(this.label.getFont().deriveFont(18f));
        labelWidth = this.label.getPreferredSize().width;

        headerPanel = new JPanel();
        headerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UiSetup.pressedColor().darker()));
        headerPanel.add(this.label);
        headerPanel.setBackground(UiSetup.pressedColor());
        rawArea.add(headerPanel, BorderLayout.NORTH);

        contentPanel = new JPanel();
        contentPanel.setBackground(UiSetup.pressedColor());
        // With a null layout, any child that a subclass adds to contentPanel must set its own
        // bounds.
        contentPanel.setLayout(null);
        rawArea.add(contentPanel, BorderLayout.CENTER);
    }

    protected final void setupWindow(int width, int height) {
        this.width = width;
        this.height = height;

        // One DialogDragListener instance receives both motion and button events.
        DialogDragListener dragListener = new DialogDragListener(this, width, height);
        addMouseMotionListener(dragListener);
        addMouseListener(dragListener);

        this.setSize(width, height);
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the dialog on the primary screen; for example, a 400x200 dialog on a 1920x1080
        // screen lands at (760, 440). This replaces the earlier setLocationRelativeTo placement,
        // which ran before any size was set.
        this.setLocation((dim.width - this.getWidth()) / 2, (dim.height - this.getHeight()) / 2);
    }
    
    public final BaseDialog fadeIn() {
        if (Settings.effects) {
            if (fadeThread != null)
                fadeThread.interrupt();
            // Opacity is set to zero before setVisible so the dialog starts out transparent.
            this.setOpacity(0f);
            this.setVisible(true);
            fadeThread = new Thread(() -> {
                float opacity = this.getOpacity();
                while (opacity <= 1.0f) {
                    this.setOpacity(opacity);
                    // Steps of 0.02 every 3 ms take about 50 steps, roughly 150 ms plus scheduling
                    // time, to reach full opacity.
                    opacity += 0.02;
                    try {
                        Thread.sleep(3);
                    } catch (InterruptedException e) {
                        // An interrupt from a newer fade ends the loop early, and the opacity is
                        // still forced to 1 below.
                        break;
                    }
                }
                this.setOpacity(1.0f);
            });
            fadeThread.setDaemon(true);
            fadeThread.start();
        } else {
            this.setVisible(true);
        }
        return this;
    }
    
    /**
     * Waits delay ms, fades out, then hides and disposes the dialog. When exitOnHide is true it then
     * calls JvmUtils.crashJvm. An interrupt cuts the wait or fade short, but the dialog is still hidden.
     */
    public final BaseDialog fadeOut(long delay) {
        if (!autoHide)
            return this;
        
        if (fadeThread != null)
            fadeThread.interrupt();
        
        fadeThread = new Thread(() -> {
            try {
                Thread.sleep(delay);
                if (Settings.effects) {
                    float opacity = this.getOpacity();
                    while (opacity >= 0f) {
                        this.setOpacity(opacity);
                        opacity -= 0.02;
                        Thread.sleep(3);
                    }
                }
            } catch (InterruptedException e) {}
            if (Settings.effects)
                this.setOpacity(0f);
            this.setVisible(false);
            this.dispose();
            if (exitOnHide)
                JvmUtils.crashJvm();
        });
        fadeThread.setDaemon(true);
        fadeThread.start();
        return this;
    }
    
    public final BaseDialog close() {
        // A zero delay hides the dialog at once, still with the fade when effects are on, and does
        // nothing when autoHide is false.
        fadeOut(0);
        return this;
    }

    public final BaseDialog withActiveHeader(boolean color) {
        headerPanel.setBackground(UiSetup.activeColor());
        return this;
    }

}
