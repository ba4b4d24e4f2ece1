/*
 * Runs as a separate JVM for the integration tests. It splits its arguments at "--", starts the
 * launcher's main reflectively with the part after, then runs each action before "--" in order
 * against the windows the launcher opened. Actions share state: "dialog" stores the found dialog
 * for "close" and "esc", and js caches the web engine of the first page it finds. Every report
 * goes to stdout as an "@@ " line through OUT, for the parent test to match.
 */
package net.dornetro.vl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Runs in the child JVM of the *IT tests: {@code ChildDriver <action>... -- <launcher args>} calls the main of the
 * class -Dlauncher.main names, then, from outside the launcher's code, reports what a user sees ("@@ " lines on
 * stdout) and acts: dialog (wait for one, print its texts), close (its button), esc (the key), page (wait for the
 * loaded page with its bridges), js:EXPR (print its value), sleep:MS, state (look and feel, colour chooser, lock,
 * port, a host outside the list), await (a line on stdin), exit (the page's _gui.exit()).
 */
public class ChildDriver {
    /**
     * Writes straight to the process's stdout descriptor, autoflushed and in UTF-8, so reports
     * bypass whatever System.out currently is.
     */
    static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    static JDialog dialog;
    static WebEngine engine;

    public static void main(String[] args) throws Exception {
        int split = Arrays.asList(args).indexOf("--");
        // The cast to Object passes the array as the single String[] argument instead of spreading
        // it as varargs.
        Class.forName(System.getProperty("launcher.main")).getMethod("main", String[].class)
            .invoke(null, (Object) Arrays.copyOfRange(args, split + 1, args.length));
        for (String action : Arrays.copyOf(args, split)) {
            // For "js:1+1", arg is "1+1". For an action without a colon, indexOf gives -1, so arg
            // is the whole action.
            String arg = action.substring(action.indexOf(':') + 1);
            // Everything from the first colon is dropped, so "sleep:500" selects sleep. Unknown
            // actions fall through and do nothing.
            switch (action.replaceAll(":.*", "")) {
                case "dialog":
                    // Polls every 100 ms for at most 300 tries, about 30 seconds. If no dialog
                    // shows, dialog stays null and "none" is printed.
                    for (int i = 0; i < 300 && (dialog = visibleDialog()) == null; i++)
                        Thread.sleep(100);
                    OUT.println("@@ DIALOG " + (dialog == null ? "none" : texts(dialog.getContentPane())));
                    break;
                case "close":
                    // The click runs on the Swing event thread and presses the first button found
                    // depth-first in the dialog's content pane.
                    SwingUtilities.invokeLater(() -> button(dialog.getContentPane()).doClick());
                    break;
                case "esc":
                    // Waits up to about 5 seconds for the dialog to gain focus, since Robot sends
                    // the key to whichever window has focus.
                    for (int i = 0; i < 50 && !dialog.isActive(); i++)
                        Thread.sleep(100);
                    Robot robot = new Robot();
                    robot.keyPress(KeyEvent.VK_ESCAPE);
                    robot.keyRelease(KeyEvent.VK_ESCAPE);
                    break;
                case "page":
                    // Up to 600 tries, about 60 seconds, until the page defines window._gui as an
                    // object. While no page frame shows, js returns null, which also keeps the
                    // loop waiting.
                    for (int i = 0; i < 600 && !"object".equals(js("typeof window._gui")); i++)
                        Thread.sleep(100);
                    OUT.println("@@ PAGE " + js("document.title"));
                    break;
                case "js":
                    OUT.println("@@ JS " + js(arg));
                    break;
                case "sleep":
                    Thread.sleep(Long.parseLong(arg));
                    break;
                case "state":
                    String host;
                    try {
                        // Probes a host outside the launcher's list and reports "open" or the
                        // exception text.
                        new URL("https://example.org/").openStream().close();
                        host = "open";
                    } catch (Exception e) {
                        host = e.toString();
                    }
                    boolean port;
                    // port is true only if something accepts a connection on this loopback port.
                    try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 47532)) {
                        port = true;
                    } catch (Exception e) {
                        port = false;
                    }
                    OUT.println("@@ STATE laf=" + UIManager.getLookAndFeel().getName() + " scrollbar=" + UIManager.get("ScrollBar.width")
                        + " chooser=" + new JColorChooser().getUI().getClass().getSimpleName()
                        + " lock=" + new File(Settings.DATA_DIR, "lock").exists() + " port=" + port + " host=" + host);
                    break;
                case "await":
                    // Blocks until the parent writes a line or closes stdin.
                    new BufferedReader(new InputStreamReader(System.in)).readLine();
                    break;
                case "exit":
                    // EXIT is reported before the page's exit call, so the line is written before
                    // the exit handler runs.
                    OUT.println("@@ EXIT");
                    js("_gui.exit()");
                    break;
            }
        }
    }

    /**
     * Returns the first showing JDialog in Window.getWindows order, or null when there is none.
     */
    static JDialog visibleDialog() {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing())
                return (JDialog) w;
        return null;
    }

    /**
     * Collects label and button texts depth-first, each followed by " | ", and recurses into other
     * containers. For example, a label "Error" and a button "OK" give "Error | OK | ".
     */
    static String texts(Container c) {
        StringBuilder s = new StringBuilder();
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel)
                s.append(((JLabel) child).getText()).append(" | ");
            else if (child instanceof AbstractButton)
                s.append(((AbstractButton) child).getText()).append(" | ");
            else if (child instanceof Container)
                s.append(texts((Container) child));
        }
        return s.toString();
    }

    /**
     * Depth-first: a non-button child that is a container is searched before its later siblings.
     * Returns null when the tree holds no button.
     */
    static AbstractButton button(Container c) {
        for (Component child : c.getComponents()) {
            AbstractButton b = child instanceof AbstractButton ? (AbstractButton) child
                : child instanceof Container ? button((Container) child) : null;
            if (b != null)
                return b;
        }
        return null;
    }

    /** Evaluates the script in the page shown by the visible frame, on the FX thread; null while there is none. */
    static Object js(String script) throws Exception {
        // The engine is looked up only while none is cached. If several showing JFrames have a
        // JFXPanel as the first child of the content pane, the last one in window order wins.
        if (engine == null)
            for (Window w : Window.getWindows())
                if (w instanceof JFrame && w.isShowing() && ((JFrame) w).getContentPane().getComponentCount() > 0
                    && ((JFrame) w).getContentPane().getComponent(0) instanceof JFXPanel)
                    engine = ((WebView) ((JFXPanel) ((JFrame) w).getContentPane().getComponent(0)).getScene().getRoot()).getEngine();
        if (engine == null)
            return null;
        CompletableFuture<Object> result = new CompletableFuture<>();
        // executeScript must run on the FX thread. A script error completes the future with the
        // error text, so it is printed instead of thrown.
        Platform.runLater(() -> {
            try {
                result.complete(engine.executeScript(script));
            } catch (Throwable t) {
                result.complete(t.toString());
            }
        });
        // Waits at most 10 seconds; a longer wait throws TimeoutException.
        return result.get(10, TimeUnit.SECONDS);
    }
}
