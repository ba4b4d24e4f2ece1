package net.dornetro.vl.jfx.bridges;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import net.dornetro.vl.IiIiIi;
import net.dornetro.vl.IiiiI;
import net.dornetro.vl.iIIiIi;
import net.dornetro.vl.iIi;
import net.dornetro.vl.update.iiI;

public class GameBridge {

    private       int       selected = -1;
    private final IiiiI gui;

    public float   progress = 30;
    public boolean running  = false;
    public String  status   = "Загрузка клиента";

    public GameBridge(IiiiI wnd) {
        gui = wnd;
    }

    public void setSelected(int id) {
        selected = id;
        iIIiIi.___7 = iIIiIi.___2[selected].__;
    }

    public int getSelected() {
        return selected;
    }

    public void openClientDir() {
        if (!checkSelected())
            return;
        File workDir = iIIiIi.___2[selected].__();
        if (!workDir.exists())
            workDir.mkdirs();
        try {
            Desktop.getDesktop().open(workDir);
        } catch (IOException e) {
            IiIiIi.___9(e, "Cant open client dir");
            gui.___5("Произошла ошибка при открытии папки", "red");
        }
    }

    public void openScreenshotsDir() {
        if (!checkSelected())
            return;
        File dir = new File(iIIiIi.___2[selected].__(), "screenshots");
        if (!dir.exists()) {
            gui.___5("Вы еще не сохранили ни одного скриншота", "orange");
            return;
        }
        try {
            Desktop.getDesktop().open(dir);
        } catch (IOException e) {
            IiIiIi.___9(e, "Cant open client dir");
            gui.___5("Произошла ошибка при открытии папки", "red");
        }
    }

    public void openLauncherDir() {
        try {
            Desktop.getDesktop().open(iIIiIi.___3);
        } catch (IOException e) {
            IiIiIi.___9(e, "Cant open launcher dir");
            gui.___5("Произошла ошибка при открытии папки", "red");
        }
    }

    public void deleteClient() {
        if (!checkSelected())
            return;
        if (running) {
            gui.___5("В данный момент нельзя совершить это действие...", "red");
            return;
        }
        iIi.___8(iIIiIi.___2[selected].__());
        gui.___5("Клиент успешно удалён", "green");
    }

    public void startUpdate() {
        if (running) {
            gui.___5("Запуск игры уже идет", "green");
            return;
        }
        try {
            running = true;
            new iiI(this, gui, iIIiIi.___2[selected]).___6();
        } catch (Exception e) {
            IiIiIi.___8(e);
        }
    }

    private boolean checkSelected() {
        if (selected < 0 || selected >= iIIiIi.___2.length) {
            gui.___5("Вы не выбрали сервер", "red");
            return false;
        }
        return true;
    }
}
