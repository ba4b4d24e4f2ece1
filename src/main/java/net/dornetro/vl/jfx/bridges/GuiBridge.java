package net.dornetro.vl.jfx.bridges;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

import net.dornetro.vl.IIIiii;
import net.dornetro.vl.IIi;
import net.dornetro.vl.IiIiIi;
import net.dornetro.vl.IiiiI;
import net.dornetro.vl.iII;
import net.dornetro.vl.iIIiIi;
import net.dornetro.vl.iIIii;
import net.dornetro.vl.iIiIi;
import net.dornetro.vl.iiIiii;
import net.dornetro.vl.iiiIii;

import netscape.javascript.JSObject;

public class GuiBridge {

    private final IiiiI gui;

    public GuiBridge(IiiiI gui) {
        this.gui = gui;
    }

    public void exit() {
        gui.___2.setVisible(false);
        gui.___2.dispose();
        Platform.exit();
        iII.___3();
    }

    public void loadServers(final JSObject object) {
        iII.___4(() -> {
            IIi response = iIIii.___5("https://launcher.example/data/servers.php?username=" + iIIiIi.___9);
            boolean error = !response.___5();
            if (!error) {
                try {
                    iiiIii array = IIi.__(response.___2).___2();
                    List<iIiIi> newServersList = new ArrayList<>(array.___8());
                    for (IIIiii server : (Iterable<IIIiii>) array) {
                        iiIiii json = server.__();
                        iIiIi server1;
                        (server1 = new iIiIi(
                                json.___13("name").___4(),
                                json.___13("host").___4(),
                                json.___13("port").___5(),
                                json.___13("version").___4()
                        )).___ = json.___13("client").___4();
                        newServersList.add(server1);
                    }
                    iIIiIi.___2 = newServersList.toArray(new iIiIi[0]);
                } catch (Exception e) {
                    IiIiIi.___9(e, "Load servers failed");
                    error = true;
                }
            }
            final boolean finalError = error;
            final IIi finalResponse = response;
            Platform.runLater(() -> {
                if (finalError) {
                    if (object.getMember("onError") != null)
                        object.call("onError");
                    gui.___5("Ошибка при загрузке списка серверов", "red");
                } else
                    object.call("callback", finalResponse.___2);
            });
        });
    }
}
