/*
 * Exposes launcher settings to the page as getters and setters over static Settings fields. Most
 * setters write the field and call Settings.save() at once. setSavePass only changes the field,
 * and setMemory skips saving when the value is unchanged. The validate methods turn typed text
 * into a clamped number without storing it, and they fall back to the current setting when parsing
 * fails, leaving storage to the matching setter.
 */
package net.dornetro.vl.jfx.bridges;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import net.dornetro.vl.Settings;

public class ConfigBridge {

    public String getUsername() {
        return Settings.username;
    }

    public String getOsuuid() {
        return Settings.osUuid.toString();
    }

    public String getLastServer() {
        return Settings.server;
    }


    public String getTheme() {
        return Settings.theme;
    }

    public void setTheme(String theme) {
        Settings.theme = theme;
        Settings.save();
    }

    public boolean isSavePass() {
        return Settings.savePass;
    }

    public void setSavePass(boolean value) {
        Settings.savePass = value;
    }

    public boolean isFullscreen() {
        return Settings.fullscreen;
    }

    public void setFullscreen(boolean value) {
        Settings.fullscreen = value;
        Settings.save();
    }

    public boolean isUseShaders() {
        return Settings.shaders;
    }

    public void setUseShaders(boolean value) {
        Settings.shaders = value;
        Settings.save();
    }

    public boolean isSmoothScroll() {
        return Settings.smoothScroll;
    }

    public void setSmoothScroll(boolean value) {
        Settings.smoothScroll = value;
        Settings.save();
    }

    public int getLastWatchedPost() {
        return Settings.lastWatchedPost;
    }

    public void setLastWatchedPost(int value) {
        Settings.lastWatchedPost = value;
        Settings.save();
    }

    public int getMemory() {
        return Settings.memory;
    }

    /**
     * Clamps in this order: a floor of 200, then at most total RAM minus 512, then 1000 on a
     * 32-bit Java, then 2000. For example, "4096" with 8192 MB total on 64-bit passes the RAM cap
     * and ends at 2000, and "100" gives 200. The caps run after the floor, so with 600 MB total
     * the result is 88.
     */
    public int validateMemory(String _memory) {
        try {
            int memory = Integer.parseInt(_memory);
            if (memory < 200) {
                memory = 200;
            }
            if (Settings.getMaxRamMb() - 512 < memory) {
                memory = Settings.getMaxRamMb() - 512;
            }
            if (Settings.arch().equals("32")) {
                if (memory > 1000) {
                    memory = 1000;
                }
            }
            if (memory > 2000) {
                memory = 2000;
            }
            return memory;
        } catch (Exception e) {
            return Settings.memory;
        }
    }

    public void setMemory(int memory) {
        // Skips the save when the value did not change.
        if (Settings.memory == memory)
            return;
        Settings.memory = memory;
        Settings.save();
    }

    public int getWidth() {
        return Settings.width;
    }

    public void setWidth(int value) {
        Settings.width = value;
        Settings.save();
    }

    /**
     * Applies a floor of 800 and then caps at the usable screen width. On a 1366-wide screen,
     * "2000" gives 1366 and "500" gives 800. If the screen is narrower than 800, the screen width
     * wins.
     */
    public int validateWidth(String _memory) {
        try {
            int memory = Integer.parseInt(_memory);
            if (memory < 800) {
                memory = 800;
            }
            if (memory > getScreenSize().width) {
                memory = getScreenSize().width;
            }
            return memory;
        } catch (Exception e) {
            return Settings.width;
        }
    }


    public int getHeight() {
        return Settings.height;
    }

    public void setHeight(int value) {
        Settings.height = value;
        Settings.save();
    }

    /**
     * Same scheme as validateWidth, with a floor of 600 and the usable screen height.
     */
    public int validateHeight(String _memory) {
        try {
            int memory = Integer.parseInt(_memory);
            if (memory < 600) {
                memory = 600;
            }
            if (memory > getScreenSize().height) {
                memory = getScreenSize().height;
            }
            return memory;
        } catch (Exception e) {
            return Settings.height;
        }
    }


    /**
     * Maximum window bounds exclude areas such as task bars, so this is the usable area, not the
     * full display.
     */
    private Rectangle getScreenSize() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    }

    public String getJsData() {
        return Settings.jsData;
    }

    public void setJsData(String data) {
        Settings.jsData = data;
        Settings.save();
    }

    public String getJavaArch() {
        return Settings.arch();
    }

    public String getRealArch() {
        return Settings.realArch();
    }
}
