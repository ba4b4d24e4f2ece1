/*
 * Runs the launcher end to end: each test starts a child JVM on the built jar with launch, waits
 * for it with finish, and checks its console output, exit code, data folder and log. One stub
 * server at a time is switched by serve, whose key in served turns a repeated call with the same
 * settings into a no-op. first and second keep their runs in static fields, so every test calling
 * them shares one child run. second reuses the data folder first left behind, and first calls
 * serve on each call, so a test that stopped or switched the stub gets the default one back before
 * it reads a cached run.
 */
package net.dornetro.vl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpsServer;
import stubs.StubServer;

/**
 * The jobs that go through the launcher's main and end its JVM: each run is a child JVM on target/launcher.jar
 * driven by ChildDriver, against the stub server started here (one at a time, switched as a test needs).
 */
class LauncherIT {
    /**
     * Both are absolute because the child's user.home and the paths the tests compare against log
     * and console lines are built from them, whatever the working directory.
     */
    static final File JAR = new File("target/launcher.jar").getAbsoluteFile(), IT = new File("target/it").getAbsoluteFile();
    /**
     * CDN is the URL prefix that download lines in the log carry. DATA is the data folder's own
     * name, looked for under each run's home.
     */
    static final String CDN = "https://cdn.launcher.example/files/launcher/", DATA = Settings.DATA_DIR.getName();
    /**
     * The running stub or null, the key of what it serves, and the two cached runs.
     */
    static StubServer stub;
    static String served;
    static Run first, second;

    /** A child's output, exit code, data folder and log (launcher-0.log, which the next run moves on). */
    record Run(String out, int code, File data, String log) {
    }

    /** Keeps the stub serving this jar (cloudflare mode, stubs folder), restarting it when that differs; null: none. */
    static void serve(File jar, boolean cloudflare, String stubsDir) throws Exception {
        // String concatenation turns a null jar or folder into "null", so stopping gives the key
        // "null false null" and a second stop returns at once.
        String key = jar + " " + cloudflare + " " + stubsDir;
        if (key.equals(served))
            return;
        if (stub != null)
            stub.stop();
        stub = null;
        // The key is recorded before the new server starts and is also kept when the jar is null,
        // so a later serve(null, ...) is skipped.
        served = key;
        if (jar == null)
            return;
        // The folder goes to the stub through the stubs.dir system property, set before start is
        // called.
        System.setProperty("stubs.dir", stubsDir);
        stub = StubServer.start(jar, cloudflare);
    }

    @AfterAll
    static void stop() throws Exception {
        // Stopping through serve also updates served, so the next class run starts a fresh server.
        serve(null, false, null);
    }

    /**
     * Deletes the whole home and recreates its data folder, so each run starts empty; calling it
     * twice with one name wipes the first run's files.
     */
    static File home(String name) throws IOException {
        File home = new File(IT, name);
        FileUtils.delete(home);
        new File(home, DATA).mkdirs();
        return home;
    }

    static String updater(File home) {
        // The child gets the agent path as Base64 of its UTF-8 bytes, passed after -updater.
        return Base64.getEncoder().encodeToString(new File(home, "agent/upd-agent.exe").getPath().getBytes(StandardCharsets.UTF_8));
    }

    /** Starts ChildDriver with its actions, "--" and the launcher's arguments, as user.home = home; output to IT/tag.out. */
    static Process launch(File home, String tag, String... args) throws IOException {
        // The child runs on the same Java installation as the tests.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
        // Main-Class reaches ChildDriver as launcher.main. Because the child runs with -cp rather
        // than -jar, the manifest's Add-Opens and Add-Exports take no effect by themselves and are
        // turned into flags, one per space-separated package. Both attributes must exist, or split
        // is called on null.
        try (JarFile jar = new JarFile(JAR)) {
            Attributes manifest = jar.getManifest().getMainAttributes();
            cmd.add("-Dlauncher.main=" + manifest.getValue("Main-Class"));
            for (String p : manifest.getValue("Add-Opens").split(" "))
                cmd.add("--add-opens=" + p + "=ALL-UNNAMED");
            for (String p : manifest.getValue("Add-Exports").split(" "))
                cmd.add("--add-exports=" + p + "=ALL-UNNAMED");
        }
        // Copies the hosts file and trust store settings so the child resolves the CDN host to the
        // stub and accepts its certificate; a property unset here reaches the child as the text
        // "null".
        for (String p : List.of("jdk.net.hosts.file", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"))
            cmd.add("-D" + p + "=" + System.getProperty(p));
        // test-classes is on the class path because ChildDriver, the real main class, lives there;
        // its actions and "--" follow in args.
        cmd.addAll(List.of("-Duser.home=" + home, "-cp", JAR + File.pathSeparator + new File("target/test-classes").getAbsolutePath(), ChildDriver.class.getName()));
        cmd.addAll(List.of(args));
        // stderr merges into IT/tag.out, which finish and awaitLine read; a reused tag overwrites
        // the older output.
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(IT, tag + ".out"));
        // Only the exact tag "plain" removes the variable; "plain-esc" and every other tag get
        // AMD64.
        if (tag.equals("plain")) // as on Linux, where the Windows variable is not set
            pb.environment().remove("PROCESSOR_ARCHITECTURE");
        else
            pb.environment().put("PROCESSOR_ARCHITECTURE", "AMD64");
        return pb.start();
    }

    /** Waits for the child to end by itself (killed and failed after 60 s). */
    static Run finish(Process p, File home, String tag) throws Exception {
        // A child still running after 60 s is killed and waited for, so exitValue below cannot
        // throw. The output is read before the assertion so the failure message carries it.
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        if (!ended)
            p.destroyForcibly().waitFor();
        String out = Files.readString(new File(IT, tag + ".out").toPath());
        assertTrue(ended, tag + " did not end:\n" + out);
        File data = new File(home, DATA);
        // The log is read from data/.logs/launcher-0.log and throws if the child wrote none.
        return new Run(out, p.exitValue(), data, Files.readString(new File(data, ".logs/launcher-0.log").toPath()));
    }

    static Run run(File home, String tag, String... args) throws Exception {
        return finish(launch(home, tag, args), home, tag);
    }

    static void awaitLine(String tag, String prefix) throws Exception {
        // Polls up to 600 times 100 ms, 60 s in all, and returns silently on timeout, leaving the
        // failure to the caller's later assertions.
        for (int i = 0; i < 600 && !Files.readString(new File(IT, tag + ".out").toPath()).contains(prefix); i++)
            Thread.sleep(100);
    }

    static void assertInOrder(String text, String... parts) {
        int at = 0;
        for (String part : parts) {
            // Each search starts at the previous match, not after it, so parts "a", "a" pass on a
            // text holding one "a".
            at = text.indexOf(part, at);
            assertTrue(at >= 0, "missing, or out of order: " + part + "\n" + text);
        }
    }

    /** A refused start stops at its dialog: its console shows no request for the file list (there is no server). */
    static void assertStopped(Run run) {
        // The file list URL appears in the console only if a request for it was made.
        assertFalse(run.out.contains("cdn.launcher.example/1/launcher"), run.out);
    }

    static byte[] fetch(String url) throws IOException {
        // Gives the bytes the stub serves, used as the expected content of downloaded files.
        return new URL(url).openStream().readAllBytes();
    }

    static byte[] read(File dir, String path) throws IOException {
        return Files.readAllBytes(new File(dir, path).toPath());
    }

    /** A fresh start the way users start it, with a kept theme; signs in (the control for job 5), opens the first client's folder and the launcher's (job 12), then exits. */
    static Run first() throws Exception {
        // Called on every call, even when the run is cached, so callers always find the default
        // stub running.
        serve(JAR, false, "stubs");
        if (first == null) {
            File home = home("main");
            // The kept theme is written before the run and read back by the page as "dark".
            Files.writeString(new File(new File(home, DATA), "config").toPath(), "theme:dark\n");
            // ChildDriver's actions come before "--", the launcher's own arguments after it.
            first = run(home, "first", "page", "js:$('notice').className + ' ' + $('theme').value", "state",
                "js:window.calls = ''; _user.login({username: 'player', password: 'player123', callback: function (r) { calls += ' login:' + r;"
                    + " _user.auth({callback: function (r) { calls += ' auth:' + r; loadServers(); }}); }})",
                "sleep:3000", "js:'calls:' + calls", "js:_game.setSelected(0); _game.openClientDir(); _game.openLauncherDir(); 'opening'",
                "sleep:1000", "exit", "--", "-fromExe", "-updater", updater(home));
            // The signed-in config is kept aside because the folder's config can change
            // afterwards; the outdated-launcher test restores it to have a token.
            Files.copy(new File(first.data, "config").toPath(), new File(IT, "signed-in.config").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return first;
    }

    /** The next start on the same folder, without the updater, its html.zip changed and an html_old there. */
    static Run second() throws Exception {
        // second must follow first: it runs on first's data folder and home.
        File data = first().data;
        if (second == null) {
            // Appending one zero byte makes the kept html.zip differ from the served one, so this
            // start must download it again. The html_old holding older.txt lets the tests see it
            // replaced.
            Files.write(new File(data, ".data/downloaded.html.zip").toPath(), new byte[] {0}, StandardOpenOption.APPEND);
            new File(data, ".data/html_old").mkdir();
            Files.writeString(new File(data, ".data/html_old/older.txt").toPath(), "older");
            // The home is the data folder's parent; there is no -updater argument.
            second = run(data.getParentFile(), "second", "page", "js:$('notice').textContent", "exit", "--", "-fromExe");
        }
        return second;
    }

    @Test
    void startShowsTheInterface() throws Exception {
        Run run = first();
        // The page's title marker, the notice and theme from the kept config, then the window
        // state line, in this order.
        assertInOrder(run.out, "@@ PAGE Лаунчер", "@@ JS hidden dark",
            "@@ STATE laf=Metal scrollbar=14 chooser=BasicColorChooserUI lock=true port=true host=java.net.ConnectException: Access to example.org is not allowed");
        assertInOrder(run.log, "Launcher file: " + JAR, "Home dir: " + run.data,
            "Updater file: " + new File(run.data, ".data/upd-agent.exe") + " (valid)\n", "Initializing main jfx frame");
    }

    @Test
    void foldersOpenOffTheFxThreadThroughTheFileManager() throws Exception {
        Run run = first();
        assertInOrder(run.out, "@@ JS opening", "@@ EXIT");
        // The first client's folder exists after openClientDir, before the file manager line is
        // checked.
        assertTrue(new File(run.data, "classic").isDirectory());
        for (File dir : new File[] {new File(run.data, "classic"), run.data})
            assertTrue(run.out.contains("[file manager stand-in] opened " + dir + "\n"), run.out);
    }

    @Test
    void updaterAgentIsFetchedAndKept() throws Exception {
        Run run = first();
        File agent = new File(run.data, ".data/upd-agent.exe");
        // The log names the .deflate URL while the saved file equals the plain updater.exe the
        // stub serves, so the agent is stored inflated; its path also lands in config.
        assertTrue(run.log.contains("Downloading: " + CDN + "updater.exe.deflate to " + agent));
        assertArrayEquals(fetch(CDN + "updater.exe"), read(run.data, ".data/upd-agent.exe"));
        assertTrue(Files.readString(new File(run.data, "config").toPath()).contains("updater-path:" + agent + "\n"));
    }

    @Test
    void interfaceIsFetchedWhenMissingOrChangedAndOneOldKept() throws Exception {
        Run run = first();
        // After the first start, the page from the stubs folder is unpacked into .data/html.
        assertArrayEquals(read(new File("stubs"), "html/index.html"), read(run.data, ".data/html/index.html"));
        run = second();
        assertTrue(run.log.contains("Downloading: " + CDN + "html.zip"));
        assertArrayEquals(fetch(CDN + "html.zip"), read(run.data, ".data/downloaded.html.zip"));
        // After the second start the previous page moved to html_old, replacing the folder that
        // held older.txt.
        assertArrayEquals(read(new File("stubs"), "html/index.html"), read(run.data, ".data/html_old/index.html"));
        assertFalse(new File(run.data, ".data/html_old/older.txt").exists());
        assertTrue(run.out.contains("@@ PAGE Лаунчер"));
    }

    @Test
    void pageThatFailsToLoadIsUnpackedOnceMoreThenRefused() throws Exception {
        // Builds a stub folder with only the TLS keystore and game source copied and an html
        // folder lacking index.html, so the page cannot load.
        File stubs = new File(IT, "stubs-nopage");
        for (String path : List.of("tls/server.p12", "game/net/minecraft/client/main/Main.java")) {
            new File(stubs, path).getParentFile().mkdirs();
            Files.copy(new File("stubs", path).toPath(), new File(stubs, path).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        new File(stubs, "html").mkdir();
        Files.writeString(new File(stubs, "html/other.html").toPath(), "no index here");
        serve(JAR, false, stubs.getPath());
        File home = home("retry");
        Run run = run(home, "retry", "dialog", "close", "--", "-fromExe", "-updater", updater(home));
        assertTrue(run.out.contains("Невозможно открыть окно лаунчера"), run.out);
        assertEquals(0, run.code);
        // Splitting on the phrase gives one more piece than it occurs: two occurrences give three
        // pieces, so the page was unpacked exactly twice.
        assertEquals(2, run.log.split("Unpacking html to").length - 1);
        // The page that failed is kept in html_broken.
        assertTrue(new File(run.data, ".data/html_broken/other.html").exists());
    }

    @Test
    void startWithoutTheUpdaterShowsInvalidLaunch() throws Exception {
        Run run = second();
        assertTrue(run.out.contains("@@ JS Лаунчер запущен не через установщик. Запустите его заново."), run.out);
        // Without -updater the found agent is logged as valid but not used.
        assertTrue(run.log.contains("Updater file: " + new File(run.data, ".data/upd-agent.exe") + " (valid) (not used)"));
    }

    @Test
    void outdatedLauncherShowsNeedUpdateAndRefusesToSignIn() throws Exception {
        // The control: the same sign-in succeeded on the current launcher.
        assertTrue(first().out.contains("@@ JS calls: login:success auth:success"), first.out);
        File config = new File(first.data, "config");
        // Restores the signed-in config into first's folder so this run starts with a token.
        Files.copy(new File(IT, "signed-in.config").toPath(), config.toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertTrue(Files.readString(config.toPath()).contains("token:"));
        File outdated = new File(IT, "outdated-launcher.jar");
        // A copy of the jar with one extra byte differs from the child's own jar; the stub serves
        // it as the current launcher.
        Files.write(outdated.toPath(), Files.readAllBytes(JAR.toPath()));
        Files.write(outdated.toPath(), new byte[] {0}, StandardOpenOption.APPEND);
        serve(outdated, false, "stubs");
        // login and auth are both issued at once and the page waits 3 s for their callbacks.
        Run run = run(first.data.getParentFile(), "outdated", "page", "js:$('notice').textContent",
            "js:window.calls = ''; _user.login({username: 'player', password: 'player123', callback: function (r) { calls += ' login:' + r; }});"
                + " _user.auth({callback: function (r) { calls += ' auth:' + r; }})",
            "sleep:3000", "js:'calls:' + calls", "exit", "--", "-fromExe", "-updater", updater(first.data.getParentFile()));
        // "calls:" ending the line shows that neither callback fired.
        assertInOrder(run.out, "@@ JS Лаунчер устарел. Перезапустите его, чтобы обновиться.", "@@ JS calls:\n");
        assertTrue(run.log.contains("Launcher update found"));
    }

    @Test
    void exitRemovesTheWindowAndEndsTheJvm() throws Exception {
        Run run = first();
        // EXIT being the last "@@ " marker shows no action ran after the exit.
        assertEquals(run.out.indexOf("@@ EXIT"), run.out.lastIndexOf("@@ "), run.out);
        assertEquals(0, run.code);
    }

    @Test
    void startWithoutFromExeIsRefusedAndEndsOnClose() throws Exception {
        // No stub runs, so the refused start could not have reached any file list.
        serve(null, false, null);
        Run run = run(home("plain"), "plain", "dialog", "close", "--");
        assertTrue(run.out.contains("Не запускайте этот файл."), run.out);
        assertEquals(0, run.code);
        assertStopped(run);
    }

    @Test
    void escapeClosesTheRefusal() throws Exception {
        // Sets no stub: only the dialog text and exit code are checked.
        Run run = run(home("plain-esc"), "plain-esc", "dialog", "esc", "--");
        assertTrue(run.out.contains("Не запускайте этот файл."), run.out);
        assertEquals(0, run.code);
    }

    @Test
    void secondCopyIsRefused() throws Exception {
        serve(null, false, null);
        File home = home("copy");
        // The first copy is held at its dialog while two more start, one on the same home and one
        // on a new home; (1) and (2) in the messages tell the two refusals apart.
        Process running = launch(home, "copy", "dialog", "await", "close", "--", "-fromExe");
        Run sameFolder, samePort;
        try {
            // The other copies start only after the first has shown its dialog.
            awaitLine("copy", "@@ DIALOG");
            sameFolder = run(home, "copy-1", "dialog", "close", "--", "-fromExe");
            samePort = run(home("copy-2"), "copy-2", "dialog", "close", "--", "-fromExe");
        } finally {
            // Closing the first copy's standard input runs even when a nested run fails, and comes
            // before finish waits for it.
            running.getOutputStream().close();
        }
        assertEquals(0, finish(running, home, "copy").code);
        assertTrue(sameFolder.out.contains("Одна копия лаунчера уже запущена (1)"), sameFolder.out);
        assertTrue(samePort.out.contains("Одна копия лаунчера уже запущена (2)"), samePort.out);
        assertStopped(sameFolder);
        assertStopped(samePort);
    }

    @Test
    void unreachableUpdateServerIsReported() throws Exception {
        serve(null, false, null);
        Run run = run(home("offline"), "offline", "dialog", "close", "--", "-fromExe");
        // With no server the start reports code 37 followed by the help text.
        assertInOrder(run.out, "Ошибка при загрузке лаунчера. Код 37", "Что нужно делать?");
        assertEquals(0, run.code);
        // In the stub's cloudflare mode the message changes and the help text is left out.
        serve(JAR, true, "stubs");
        run = run(home("cloudflare"), "cloudflare", "dialog", "close", "--", "-fromExe");
        assertTrue(run.out.contains("временно недоступны.<br>Попробуйте позже."), run.out);
        assertFalse(run.out.contains("Что нужно делать?"));
        serve(JAR, false, "stubs");
        // Reaches StubServer's private HttpsServer through reflection to answer /1/launcher with
        // an HTML page, so the file list cannot be read and the start reports code 37 as when
        // offline.
        Field server = StubServer.class.getDeclaredField("server");
        server.setAccessible(true);
        ((HttpsServer) server.get(stub)).createContext("/1/launcher", ex -> { // a network's sign-in page in place of the list
            byte[] page = "<html><body>Sign in to the network</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        run = run(home("unreadable"), "unreadable", "dialog", "close", "--", "-fromExe");
        // The extra route exists only on this server instance, which is stopped before the
        // assertions.
        serve(null, false, null);
        assertInOrder(run.out, "Ошибка при загрузке лаунчера. Код 37", "Что нужно делать?");
        assertEquals(0, run.code);
    }
}
