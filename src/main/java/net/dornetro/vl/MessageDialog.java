package net.dornetro.vl;

import java.awt.Dimension;

import javax.swing.JLabel;

public final class MessageDialog extends IiiIIi {
    private boolean expanded = false;
    private IiII forumLink;
    private iIIIi closeButton;
    private int savedWidth;
    private int savedHeight;

    /**
     * Newlines in the text become <br> inside a centered HTML label. The label is at least ___ +
     * 20 wide, and the dialog grows by the label size from a base of 20 by 100.
     */
    public MessageDialog(String str, String str2) {
        super(str);
        this.___3 = 20;
        this.___8 = 100;
        String replaceAll = str2.replaceAll("\n", "<br>");
        JLabel jLabel = new JLabel("<html><body style='text-align:center;'>" + replaceAll + "</body></html>");
        jLabel.setFont(jLabel.getFont().deriveFont(13.0f));
        jLabel.setHorizontalAlignment(0);
        Dimension preferredSize = jLabel.getPreferredSize();
        if (preferredSize.width < this.___ + 20) {
            preferredSize.width = this.___ + 20;
        }
        jLabel.setBounds(10, 5, preferredSize.width, preferredSize.height);
        this.__.add(jLabel);
        this.___8 += preferredSize.height;
        this.___3 += preferredSize.width;
        addKeyListener(new Iiiii(this));
        this.closeButton = new iIIIi("Закрыть");
        this.closeButton.addActionListener(actionEvent -> {
            super.___6();
        });
        // The 130x40 button is centered horizontally and sits 85 above the bottom edge.
        this.closeButton.setBounds((this.___3 - 130) / 2, this.___8 - 85, 130, 40);
        this.closeButton.setBackground(IIiiI.____());
        this.closeButton.___6 = IIiiI._____();
        this.closeButton.__ = IIiiI.______();
        this.__.add(this.closeButton);
        __(this.savedWidth = this.___3, this.savedHeight = this.___8);
    }

    /**
     * The link is added only once, and later calls return the dialog unchanged. The width grows to
     * the link width plus 20 if needed, and the height grows by the link height plus 10. The link
     * sits just above the close button, which is then re-centered.
     */
    public final MessageDialog withForumLink(boolean z) {
        if (!this.expanded) {
            this.forumLink = new IiII("<html><u>Что нужно делать?</u></html>", "https://forum.game.example/forum/38-");
            this.__.add(this.forumLink);
            Dimension preferredSize = this.forumLink.getPreferredSize();
            if (this.___3 - 20 < preferredSize.width) {
                this.___3 = 20 + preferredSize.width;
            }
            this.___8 += preferredSize.height + 10;
            this.forumLink.setBounds((this.___3 - preferredSize.width) / 2, (this.___8 - 92) - preferredSize.height, preferredSize.width, preferredSize.height);
            this.closeButton.setLocation((this.___3 - 130) / 2, this.___8 - 85);
            __(this.___3, this.___8);
            this.expanded = true;
        }
        return this;
    }
}
