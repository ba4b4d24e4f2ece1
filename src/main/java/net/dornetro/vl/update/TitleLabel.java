/*
 * Large white title label sized to its text and centred on x = 150, the midpoint of the 25 to 275
 * span that ProgressBar uses.
 */
package net.dornetro.vl.update;

import java.awt.Color;

import javax.swing.JLabel;

final class TitleLabel extends JLabel {
    public TitleLabel() {
        super("VimeWorld");
        setFont(getFont().deriveFont(45f));
        setSize(getPreferredSize());
        setLocation(150 - getSize().width / 2, 0);
        setForeground(Color.WHITE);
    }
}
