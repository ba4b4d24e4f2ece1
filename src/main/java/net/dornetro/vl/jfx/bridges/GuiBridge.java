/*
 * Handles the page's exit request and loads the server list. loadServers fetches JSON on a daemon
 * thread, builds Server objects and replaces Settings.servers. It then switches to the JavaFX
 * thread to pass the raw body to the page's callback or to report an error.
 */
package net.dornetro.vl.jfx.bridges;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

import com.google.gson.JsonElement;
import net.dornetro.vl.Response;
import net.dornetro.vl.Log;
import net.dornetro.vl.MainFrame;
import net.dornetro.vl.JvmUtils;
import net.dornetro.vl.Settings;
import net.dornetro.vl.Net;
import net.dornetro.vl.Server;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;

import netscape.javascript.JSObject;

public class GuiBridge {

    private final MainFrame gui;

    public GuiBridge(MainFrame gui) {
        this.gui = gui;
    }

    public void exit() {
        gui.frame.setVisible(false);
        gui.frame.dispose();
        Platform.exit();
        JvmUtils.crashJvm();
    }

    public void loadServers(final JSObject object) {
        JvmUtils.startDaemon(() -> {
            Response response = Net.get("https://launcher.example/data/servers.php?username=" + Settings.username);
            boolean error = !response.isSuccess();
            if (!error) {
                try {
                    JsonArray array = Response.parse(response.body).getAsJsonArray();
                    // The whole list is built before assignment, so a bad entry leaves the
                    // previous Settings.servers in place rather than a partial list.
                    List<Server> newServersList = new ArrayList<>(array.size());
                    for (JsonElement element : array) {
                        JsonObject json = element.getAsJsonObject();
                        Server server = new Server(
                                json.get("name").getAsString(),
                                json.get("host").getAsString(),
                                json.get("port").getAsInt(),
                                json.get("version").getAsString()
                        );
                        // Each entry needs name, host, port, version and client. If any is missing
                        // or has the wrong type, an exception is thrown and the whole load counts
                        // as failed.
                        server.client = json.get("client").getAsString();
                        newServersList.add(server);
                    }
                    Settings.servers = newServersList.toArray(new Server[0]);
                } catch (Exception e) {
                    Log.severe(e, "Load servers failed");
                    error = true;
                }
            }
            final boolean finalError = error;
            Platform.runLater(() -> {
                if (finalError) {
                    // onError is called only when the page supplied one; the red notice is shown
                    // either way.
                    if (object.getMember("onError") != null)
                        object.call("onError");
                    gui.showOhSnap("Ошибка при загрузке списка серверов", "red");
                } else
                    object.call("callback", response.body);
            });
        });
    }
}
