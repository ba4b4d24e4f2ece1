/*
 * Shows a centered, multi-line message with a close button, sizing the window from the label and
 * placing elements with absolute bounds on the base dialog's content panel. The constructor fixes
 * the initial size. withForumLink can later add a link line once, growing the window and moving
 * the button so it stays at the bottom.
 */
package net.dornetro.vl;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public final class MessageDialog extends BaseDialog {
    /**
     * Ensures withForumLink adds the link at most once.
     */
    private boolean expanded = false;
    private LinkLabel forumLink;
    private FlatButton closeButton;
    private int savedWidth;
    private int savedHeight;

    /**
     * Newlines in the text become <br> inside a centered HTML label. The label is at least labelWidth +
     * 20 wide, and the dialog grows by the label size from a base of 20 by 100.
     */
    public MessageDialog(String title, String text) {
        super(title);
        this.width = 20;
        this.height = 100;
        String html = text.replaceAll("\n", "<br>");
        JLabel textLabel = new JLabel("<html><body style='text-align:center;'>" + html + "</body></html>");
        textLabel.setFont(textLabel.getFont().deriveFont(13.0f));
        textLabel.setHorizontalAlignment(SwingConstants.CENTER);
        Dimension preferredSize = textLabel.getPreferredSize();
        if (preferredSize.width < this.labelWidth + 20) {
            preferredSize.width = this.labelWidth + 20;
        }
        textLabel.setBounds(10, 5, preferredSize.width, preferredSize.height);
        this.contentPanel.add(textLabel);
        this.height += preferredSize.height;
        this.width += preferredSize.width;
        addKeyListener(new EscapeKeyListener(this));
        this.closeButton = new FlatButton("Закрыть");
        this.closeButton.addActionListener(actionEvent -> {
            super.close();
        });
        // The button is 130 by 40, centered horizontally, with its top 85 above the bottom edge.
        // For example, a 300 by 40 label gives a 320 by 140 window and places the button at (95,
        // 55).
        this.closeButton.setBounds((this.width - 130) / 2, this.height - 85, 130, 40);
        this.closeButton.setBackground(UiSetup.secondaryColor());
        this.closeButton.hover = UiSetup.accentColor();
        this.closeButton.pressed = UiSetup.hoverColor();
        this.contentPanel.add(this.closeButton);
        // setupWindow receives the computed size, which is also kept in savedWidth and
        // savedHeight.
        setupWindow(this.savedWidth = this.width, this.savedHeight = this.height);
    }

    /**
     * The argument is not read, and later calls return the same dialog unchanged. Continuing a 320
     * by 140 dialog with a 150 by 20 link: the width stays 320 because 300 is not below 150, the
     * height becomes 170, the link sits at (85, 58) just above the button, and the button moves to
     * (95, 85).
     */
    public final MessageDialog withForumLink(boolean ignored) {
        if (!this.expanded) {
            this.forumLink = new LinkLabel("<html><u>Что нужно делать?</u></html>", "https://forum.game.example/forum/38-");
            this.contentPanel.add(this.forumLink);
            Dimension preferredSize = this.forumLink.getPreferredSize();
            if (this.width - 20 < preferredSize.width) {
                this.width = 20 + preferredSize.width;
            }
            this.height += preferredSize.height + 10;
            this.forumLink.setBounds((this.width - preferredSize.width) / 2, (this.height - 92) - preferredSize.height, preferredSize.width, preferredSize.height);
            this.closeButton.setLocation((this.width - 130) / 2, this.height - 85);
            setupWindow(this.width, this.height);
            this.expanded = true;
        }
        return this;
    }
}
