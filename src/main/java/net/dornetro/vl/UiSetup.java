/*
 * Sets Swing defaults and holds the active colour theme. setupLookAndFeel picks the cross-platform
 * look and feel, creates and initializes a BlueTheme, then writes scroll bar, label, tooltip and
 * menu keys into UIManager. The static colour getters read that theme, so they throw
 * NullPointerException unless setupLookAndFeel has run first. Separately, each instance reads a
 * JSON config's tasks array into updates.
 */
package net.dornetro.vl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;

public class UiSetup {
    /**
     * Shared by every static getter; null until setupLookAndFeel assigns it.
     */
    private static Theme theme;
    
    public static void setupLookAndFeel() {
        // If setting the look and feel fails, the current one stays and the keys below are still
        // written.
        try {
            // Use a Cross Platform Look And Feel
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception e) {
        }
        theme = new BlueTheme();
        // primary, read below for the tooltip border and the menu selection, is set by init, so
        // init must run before those lines.
        theme.init();
        
        // ColorUIResource marks these colours as look-and-feel defaults, which Swing replaces on a
        // look-and-feel change, unlike colours set directly on components.
        Color white = new ColorUIResource(new Color(255, 255, 255));
        Color offWhite = new ColorUIResource(new Color(252, 252, 252));
    
        // When Settings.osType() returns 2, the Windows scroll bar UI is used at width 10. Otherwise
        // the default bar is recoloured and set to width 14.
        if (Settings.osType() == 2) {
            UIManager.put("ScrollBarUI", "com.sun.java.swing.plaf.windows.WindowsScrollBarUI");
            UIManager.put("ScrollBar.width", 10);
        } else {
            // Every scroll bar colour key gets the same white, so track, thumb, shadows and
            // highlights all share one colour.
            UIManager.put("ScrollBar.background", white);
            UIManager.put("ScrollBar.darkShadow", white);
            UIManager.put("ScrollBar.shadow", white);
            UIManager.put("ScrollBar.thumb", white);
            UIManager.put("ScrollBar.thumbDarkShadow", white);
            UIManager.put("ScrollBar.thumbHighlight", white);
            UIManager.put("ScrollBar.thumbShadow", white);
            UIManager.put("ScrollBar.track", white);
            UIManager.put("ScrollBar.trackHighlight", white);
            UIManager.put("ScrollBar.highlight", white);
                
            UIManager.put("ScrollBar.width", 14);
            // Two numbers followed by three identical light-grey colours, so any gradient drawn
            // from this list has a single colour.
            UIManager.put("ScrollBar.gradient", Arrays.asList(new Serializable[]{0, 0,
                new ColorUIResource(220, 220, 220), new ColorUIResource(220, 220, 220), new ColorUIResource(220, 220, 220)}));
        }
        // The Basic colour chooser UI is used whatever look and feel is active.
        UIManager.put("ColorChooserUI", "javax.swing.plaf.basic.BasicColorChooserUI");
            
        UIManager.put("Label.foreground", white);
    
        // Tooltips
        UIManager.put("ToolTip.background", offWhite);
        // Uses the primary colour as passed through Theme.lighten with 20. The menu selection below
        // uses 10.
        UIManager.put("ToolTip.border", new BorderUIResource(BorderFactory.createLineBorder(Theme.lighten(theme.primary, 20))));
        
        // Menus
        UIManager.put("PopupMenu.background", offWhite);
        // Menu items use the same off-white background as the popup that contains them.
        UIManager.put("MenuItem.background", offWhite);
        UIManager.put("MenuItem.selectionForeground", white);
        // The selected item shows white text on primary lightened by 10, a smaller step than the
        // tooltip border's 20.
        UIManager.put("MenuItem.selectionBackground", Theme.lighten(theme.primary, 10));
        
        // Tool Tip Behaviour
        ToolTipManager.sharedInstance().setInitialDelay(500);
    }
    
    public static Color primaryColor() {
        return theme.primary;
    }
    
    public static Color secondaryColor() {
        return theme.secondary;
    }
    
    public static Color accentColor() {
        return theme.accent;
    }
    
    public static Color hoverColor() {
        return theme.hover;
    }
    
    public static Color pressedColor() {
        return theme.pressed;
    }
    
    public static Color activeColor() {
        return theme.active;
    }
    
    public static Color selectedColor() {
        return theme.selected;
    }
    
    public static Color dangerColor() {
        return theme.danger;
    }
    
    public static Color borderColor() {
        return theme.border;
    }
    
    /**
     * Filled only by the constructor; the initializer runs before the constructor body, so the
     * list exists even when config has no tasks.
     */
    public List updates = new ArrayList();
    
    /**
     * A missing tasks key leaves updates empty. Each task must be a JSON object, or getAsJsonObject
     * throws. Only kind globremove, in any case, adds an entry, and other kinds are skipped.
     */
    public UiSetup(JsonObject config) {
        if (config.has("tasks")) {
            // Gson's getAsJsonArray fails with an exception if tasks is present but is not an
            // array.
            for (JsonElement el : config.getAsJsonArray("tasks")) {
                JsonObject taskObj = el.getAsJsonObject();
                // A task without a kind key makes get return null, and the getAsString call then
                // throws NullPointerException.
                switch (taskObj.get("kind").getAsString().toLowerCase()) {
                case "globremove":
                    // Each matching task becomes one SyncRule built from the whole task object,
                    // and entries keep the array's order.
                    updates.add(new net.dornetro.vl.update.SyncRule(taskObj));
                    break;
                }
            }
        }
    }
}
