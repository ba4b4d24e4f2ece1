package net.dornetro.vl;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javafx.application.Platform;
import netscape.javascript.JSObject;
import stubs.StubServer;

/**
 * Starts the stub server and the main window the way main does, and reaches the bridges through the
 * page's window object.
 */
final class PageHarness {
    static final File CONFIG = new File(Settings.DATA_DIR, "config");
    static StubServer stub;
    static MainFrame frame;
    private static JSObject window;

    /** Stops the running stub, then starts one (cloudflare mode or not) unless mode is null. */
    static void stub(Boolean cloudflare) throws Exception {
        if (stub != null)
            stub.stop();
        // The launcher jar only matters to main's update check, which these tests do not run.
        stub = cloudflare == null ? null : StubServer.start(new File("pom.xml"), cloudflare);
    }

    static void openPage() throws Exception {
        System.setProperty("javafx.embed.singleThread", "true"); // as main sets it
        stub(false);
        Settings.load();
        Settings.token = null; // no sign-in left from an earlier run for the page to pick up
        new java.net.URL("https://launcher.example/"); // main has made https URLs (update check) by then
        HostCheckingHandler.install();
        frame = new MainFrame();
        frame.load("./index.html");
        waitFor(frame.frame::isVisible, "page shown");
        window = fx(() -> (JSObject) frame.engine.executeScript("window"));
    }

    @SuppressWarnings("unchecked")
    static <T> T bridge(String name) {
        return (T) fx(() -> window.getMember(name));
    }

    static <T> T fx(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        try {
            return task.get(20, SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The notices the page's ohSnap shows (each stays five seconds), as "colour: text" lines. */
    static String notices() {
        return fx(() -> (String) frame.engine.executeScript("Array.prototype.map.call(document.querySelectorAll('#notices div'),"
            + " function (d) { return d.style.backgroundColor + ': ' + d.textContent; }).join('\\n')"));
    }

    static void awaitNotice(String notice) {
        waitFor(() -> notices().contains(notice), notice);
    }

    static void waitFor(BooleanSupplier condition, String what) {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Calls a bridge method with a page object holding the given members; returns its first call. */
    static String ask(Consumer<JSObject> method, Object... members) {
        Js js = new Js(members);
        method.accept(js);
        return js.next();
    }

    /** A page object: answers getMember/getSlot and records call(name, first argument). */
    static final class Js extends JSObject {
        final Map<String, Object> members = new HashMap<>();
        final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
        Object[] slots = {};

        Js(Object... members) {
            for (int i = 0; i < members.length; i += 2)
                this.members.put((String) members[i], members[i + 1]);
        }

        String next() {
            try {
                String call = calls.poll(30, SECONDS);
                assertNotNull(call, "no call from the bridge");
                return call;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public Object call(String name, Object... args) {
            calls.add(name + (args.length > 0 ? ":" + args[0] : ""));
            return null;
        }

        @Override
        public Object eval(String s) {
            throw new UnsupportedOperationException(s);
        }

        @Override
        public Object getMember(String name) {
            return members.get(name);
        }

        @Override
        public void setMember(String name, Object value) {
            members.put(name, value);
        }

        @Override
        public void removeMember(String name) {
            members.remove(name);
        }

        @Override
        public Object getSlot(int index) {
            return slots[index];
        }

        @Override
        public void setSlot(int index, Object value) {
            slots[index] = value;
        }
    }
}
