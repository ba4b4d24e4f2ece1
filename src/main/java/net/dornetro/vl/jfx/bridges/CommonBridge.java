/*
 * Serves calls from a web page's scripts: window actions on the WebFrame, log forwarding, HTTP
 * requests, opening external links and building solid-colour PNG data URIs. Network and
 * desktop-browsing work runs on daemon threads from JvmUtils.startDaemon. Results meant for the
 * page go back through Platform.runLater before the script object is called, so the JSObject is
 * touched on the JavaFX thread.
 */
package net.dornetro.vl.jfx.bridges;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Base64;

import javafx.application.Platform;

import javax.imageio.ImageIO;

import net.dornetro.vl.Response;
import net.dornetro.vl.WebFrame;
import net.dornetro.vl.Log;
import net.dornetro.vl.HostCheckingHandler;
import net.dornetro.vl.MainFrame;
import net.dornetro.vl.JvmUtils;
import net.dornetro.vl.Net;

import netscape.javascript.JSObject;

public class CommonBridge {

    private final WebFrame frame;

    public CommonBridge(WebFrame frame) {
        this.frame = frame;
    }

    public void close() {
        frame.close();
    }

    public void minimize() {
        // Minimizes through the AWT Frame held in frame.frame.
        frame.frame.setExtendedState(Frame.ICONIFIED);
    }

    public void startDrag() {
        frame.moveResizeHandler.startMove();
    }

    public void startResize() {
        frame.moveResizeHandler.startResize();
    }

    public void onerror(JSObject object) {
        // Logs three slots of the passed array-like object as a warning in the form "slot0 ON
        // slot1:slot2".
        Log.warning("[WebView] " + object.getSlot(0) + " ON " + object.getSlot(1) + ":" + object.getSlot(2));
    }

    public void print(String text) {
        Log.info("[js] " + text);
    }


    /**
     * Reads url, type and data from the script object and sends the request on a daemon thread. It
     * then calls the object's callback with the response body on the JavaFX thread.
     */
    public void ajax(final JSObject object) {
        final String url = (String) object.getMember("url");
        final String method = (String) object.getMember("type");
        final String data = (String) object.getMember("data");
        JvmUtils.startDaemon(() -> {
            Response response = null;
            // For GET, non-empty data becomes the query, so url "a" with data "x=1" requests
            // "a?x=1". Any method other than GET or POST returns without calling back.
            if (method.equalsIgnoreCase("get")) {
                if (data.isEmpty()) {
                    response = Net.get(url);
                } else
                    response = Net.get(url + "?" + data);
            } else if (method.equalsIgnoreCase("post")) {
                response = Net.post(url, data, null);
            } else
                return;
            final Response finalResponse = response;
            Platform.runLater(() -> {
                try {
                    // Exceptions from the page callback are logged together with the url instead
                    // of escaping the FX task.
                    object.call("callback", finalResponse.body);
                } catch (Exception e) {
                    Log.severe(e, url);
                }
            });
        });
    }

    public void openURL(String url) {
        try {
            // Links that pass the host check are browsed on a daemon thread. Other links show an
            // orange notice when the frame is a MainFrame and are dropped otherwise.
            if (HostCheckingHandler.isAllowedLink(url)) {
                JvmUtils.startDaemon(() -> {
                    try {
                        Desktop.getDesktop().browse(new URI(url));
                    } catch (Exception e) {
                        Log.severe(e);
                    }
                });
            } else if (frame instanceof MainFrame) {
                ((MainFrame) frame).showOhSnap("Переход по ссылке заблокирован для вашей безопасности", "orange");
            }
        } catch (Exception e) {
            Log.severe(e);
        }
    }


    /**
     * Генерация картинки с указанным цветом.
     *
     * @param width  Ширина
     * @param height Высота
     * @param css    Цвет в виде rgb(r, g, b) или #RRGGBB
     * @return data URI изображения
     */

    public String generateFilledRect(int width, int height, String css) {
        Color color;
        if (css.startsWith("rgb(")) {
            // Strips "rgb(" and the final character, so "rgb(10, 20, 30)" becomes "10, 20, 30",
            // which is split on commas and trimmed to 10, 20 and 30.
            String rgb = css.substring(4, css.length() - 1);
            String[] parts = rgb.split(",");
            int r = Integer.parseInt(parts[0].trim());
            int g = Integer.parseInt(parts[1].trim());
            int b = Integer.parseInt(parts[2].trim());
            color = new Color(r, g, b);
        } else {
            // Any other form goes to Color.decode, which reads "#RRGGBB" as a hex number.
            color = Color.decode(css);
        }

        try {
            // TYPE_INT_RGB has no alpha channel, so the PNG is fully opaque.
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

            Graphics2D g = image.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, width, height);
            g.dispose();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException ex) {
            Log.severe(ex);
        }
        // Reached only when PNG encoding throws; the page then gets an empty string instead of a
        // data URI.
        return "";
    }
}
