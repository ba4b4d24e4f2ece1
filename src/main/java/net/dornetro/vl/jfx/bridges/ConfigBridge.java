package net.dornetro.vl.jfx.bridges;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import net.dornetro.vl.iIIiIi;

public class ConfigBridge {

    public String getUsername() {
        return iIIiIi.___9;
    }

    public String getOsuuid() {
        return iIIiIi.___4.toString();
    }

    public String getLastServer() {
        return iIIiIi.___7;
    }


    public String getTheme() {
        return iIIiIi._____2;
    }

    public void setTheme(String theme) {
        iIIiIi._____2 = theme;
        iIIiIi.___6();
    }

    public boolean isSavePass() {
        return iIIiIi.___10;
    }

    public void setSavePass(boolean value) {
        iIIiIi.___10 = value;
    }

    public boolean isFullscreen() {
        return iIIiIi.___14;
    }

    public void setFullscreen(boolean value) {
        iIIiIi.___14 = value;
        iIIiIi.___6();
    }

    public boolean isUseShaders() {
        return iIIiIi.____3;
    }

    public void setUseShaders(boolean value) {
        iIIiIi.____3 = value;
        iIIiIi.___6();
    }

    public boolean isSmoothScroll() {
        return iIIiIi._____3;
    }

    public void setSmoothScroll(boolean value) {
        iIIiIi._____3 = value;
        iIIiIi.___6();
    }

    public int getLastWatchedPost() {
        return iIIiIi.____;
    }

    public void setLastWatchedPost(int value) {
        iIIiIi.____ = value;
        iIIiIi.___6();
    }

    public int getMemory() {
        return iIIiIi.___5;
    }

    public int validateMemory(String _memory) {
        try {
            int memory = Integer.parseInt(_memory);
            if (memory < 200) {
                memory = 200;
            }
            if (iIIiIi.___4() - 512 < memory) {
                memory = iIIiIi.___4() - 512;
            }
            if (iIIiIi.___5().equals("x32")) {
                if (memory > 1000) {
                    memory = 1000;
                }
            }
            if (memory > 2000) {
                memory = 2000;
            }
            return memory;
        } catch (Exception e) {
            return iIIiIi.___5;
        }
    }

    public void setMemory(int memory) {
        if (iIIiIi.___5 == memory)
            return;
        iIIiIi.___5 = memory;
        iIIiIi.___6();
    }

    public int getWidth() {
        return iIIiIi.___8;
    }

    public void setWidth(int value) {
        iIIiIi.___8 = value;
        iIIiIi.___6();
    }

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
            return iIIiIi.___8;
        }
    }


    public int getHeight() {
        return iIIiIi.___;
    }

    public void setHeight(int value) {
        iIIiIi.___ = value;
        iIIiIi.___6();
    }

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
            return iIIiIi.___;
        }
    }


    private Rectangle getScreenSize() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    }

    public String getJsData() {
        return iIIiIi._____;
    }

    public void setJsData(String data) {
        iIIiIi._____ = data;
        iIIiIi.___6();
    }

    public String getJavaArch() {
        return iIIiIi.___5();
    }

    public String getRealArch() {
        return iIIiIi.___9();
    }
}
