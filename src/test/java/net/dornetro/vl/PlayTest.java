/*
 * Exercises the game download and launch, first through the page's _game bridge for the notices
 * and the full play path, then through UpdaterBase directly for which files an update fetches.
 * Tests share the data folder, config and stub, in @Order order. update runs one UpdaterBase,
 * waits for its finish or error, then reads only the log written since it began and collects each
 * "Downloading:" URL path below /files/, which is how the tests see what was fetched. Each update
 * also waits for the launch file so one game ends before the next update.
 */
package net.dornetro.vl;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static net.dornetro.vl.PageHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.dornetro.vl.jfx.bridges.GameBridge;
import net.dornetro.vl.jfx.bridges.GuiBridge;
import net.dornetro.vl.jfx.bridges.UserBridge;
import net.dornetro.vl.update.UpdaterBase;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 11 through the page's _game (it ends with Platform.exit), then the update rules through UpdaterBase. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayTest {
    /**
     * The launched game writes its arguments to LAUNCH one per line.
     */
    private static final File CLIENT = new File(Settings.DATA_DIR, "classic"), VERSION = new File(Settings.DATA_DIR, "1.8.8"),
        LOG = new File(Settings.DATA_DIR, ".logs/launcher-0.log"), LAUNCH = new File(CLIENT, "stand-in-launch.txt");

    @BeforeAll
    static void open() throws Exception {
        openPage();
        // Fills Settings.servers, which the tests select from by index.
        ask(((GuiBridge) bridge("_gui"))::loadServers);
    }

    @AfterAll
    static void stop() throws Exception {
        // updateRules leaves shaders on; turning it off and saving keeps it out of the config.
        Settings.shaders = false;
        Settings.save();
        stub(null);
    }

    @Test
    @Order(1)
    void unknownClientGivesRedNotice() {
        GameBridge game = bridge("_game");
        // The client is renamed only in memory.
        Settings.servers[1].client = "missing";
        game.setSelected(1);
        game.startUpdate();
        awaitNotice("red: Клиент missing не найден");
        // Waits for the update to end so later tests start idle.
        waitFor(() -> !game.running, "update ended");
        // The text reaches the notice unchanged, newline and backslash included.
        frame.showOhSnap("Нет места на C:\\Games\nОсвободите место", "red");
        awaitNotice("red: Нет места на C:\\Games\nОсвободите место");
    }

    @Test
    @Order(2)
    void playFetchesTheClientAndStartsTheGame() throws Exception {
        // Deleting both folders makes the update fetch everything.
        FileUtils.delete(CLIENT);
        FileUtils.delete(VERSION);
        UserBridge user = bridge("_user");
        assertEquals("callback:success", ask(user::login, "username", "player", "password", "player123"));
        assertEquals("callback:success", ask(user::auth));
        GameBridge game = bridge("_game");
        game.setSelected(0);
        game.startUpdate();
        waitFor(() -> LAUNCH.length() > 0, "game stand-in started");
        List<String> args = Files.readAllLines(LAUNCH.toPath());
        // Each flag's value is the line right after it.
        for (String[] arg : new String[][] {{"--accessToken", Settings.session}, {"--username", "player"},
            {"--uuid", Settings.playerUuid}, {"--gameDir", CLIENT.getAbsolutePath()}, {"--server", "127.0.0.1"}, {"--port", "25565"}})
            assertEquals(arg[1], args.get(args.indexOf(arg[0]) + 1), arg[0]);
        // The mod is fetched deflated yet opens as a jar, so it is stored inflated.
        try (JarFile mod = new JarFile(new File(CLIENT, "mods/classic-mod.jar"))) { // fetched deflated
            assertNotNull(mod.getEntry("stand-in.txt"));
        }
        assertTrue(new File(VERSION, "assets/indexes/1.8.json").exists());
        // Playing closes the window; afterwards running is false, progress 100 and the status text
        // stays.
        waitFor(() -> !frame.frame.isVisible(), "window closed");
        assertFalse(game.running);
        assertEquals(100f, game.progress);
        assertTrue(game.status.startsWith("Проверка файлов"), game.status);
        user.logout();
    }

    @Test
    @Order(3)
    void updateRules() throws Exception {
        FileUtils.delete(CLIENT);
        FileUtils.delete(VERSION);
        Settings.putClientToken("classic", ""); // a fresh install: the folder made below keeps a stored hash
        String clientMd5 = null;
        // Finds client.zip's md5 in the stub's list to match the classic_client config key.
        for (JsonElement e : Response.parse(Net.get("https://cdn.launcher.example/2/client/classic").body).getAsJsonArray())
            if (e.getAsJsonObject().get("path").getAsString().equals("classic/client.zip"))
                clientMd5 = e.getAsJsonObject().get("md5").getAsString();

        // shaders off; own options kept; unlisted jars and zips go, pack folders stay
        Settings.shaders = false;
        write("options.txt", "fov:90.0\n");
        // Unlisted jars and zips should go; pack folders should stay.
        for (String name : new String[] {"mods/extra.jar", "old.zip", "mods/shaders.jar", "resourcepacks/pack.zip", "texturepacks/old.zip"})
            write(name, "x");
        // A fresh install fetches more than the assets, so only containment is checked.
        assertTrue(update().contains("1.8.8/assets.zip"));
        assertEquals("fov:90.0\n", Files.readString(new File(CLIENT, "options.txt").toPath()));
        assertFalse(new File(CLIENT, "mods/extra.jar").exists() || new File(CLIENT, "old.zip").exists());
        assertFalse(new File(CLIENT, "mods/shaders.jar").exists() || new File(CLIENT, "shaderpacks").exists());
        assertTrue(new File(CLIENT, "resourcepacks/pack.zip").exists() && new File(CLIENT, "texturepacks/old.zip").exists());
        String config = Files.readString(CONFIG.toPath());
        assertTrue(config.contains("classic_client:" + clientMd5), config); // so the next runs skip client.zip

        // shaders on; one asset entry of three changed: only it is fetched; launcher.json glob tasks
        Settings.shaders = true;
        // Rewriting one asset index makes that entry alone fetched, with the two shader files now
        // that shaders are on.
        Files.writeString(new File(VERSION, "assets/indexes/1.8.json").toPath(), "{}");
        write("junk.tmp", "x");
        write("logs/latest.log", "x");
        // Marks the log so only this update's lines are read; ISO-8859-1 maps each byte to one
        // char, so the byte offset works as a string index.
        long mark = LOG.length();
        assertEquals(Set.of("classic/shaders.jar", "1.8.8/shaderpacks.zip", "1.8.8/assets/indexes/1.8.json"), update());
        assertTrue(new File(CLIENT, "mods/shaders.jar").exists());
        assertTrue(new File(CLIENT, "shaderpacks/stand-in/shaders/final.fsh").exists());
        assertFalse(new File(CLIENT, "junk.tmp").exists());
        assertTrue(new File(CLIENT, "logs/latest.log").exists());
        String log = new String(Files.readAllBytes(LOG.toPath()), ISO_8859_1).substring((int) mark);
        assertTrue(log.contains("[GlobRemove] Removed " + new File(CLIENT, "logs/latest.log")), log);

        // every asset entry changed: the whole archive is fetched
        try (Stream<Path> files = Files.walk(new File(VERSION, "assets").toPath())) {
            // Changing every asset file makes all entries differ, and the whole assets.zip is
            // fetched instead of single entries.
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
                Files.writeString(p, "changed");
        }
        assertEquals(Set.of("1.8.8/assets.zip"), update());
    }

    @Test
    @Order(4)
    void plainAssetArchiveIsUnpackedAndItsHashKept() throws Exception {
        FileUtils.delete(new File(Settings.DATA_DIR, "1.12.2-forge"));
        // A server built here, not taken from the list, using the forge client.
        Server forge = new Server("Forge", "127.0.0.1", 25566, "1.12.2-forge");
        forge.client = "forge";
        assertTrue(update(forge).contains("1.12.2-forge/assets.zip"));
        assertTrue(new File(Settings.DATA_DIR, "1.12.2-forge/assets/indexes/1.12.json").exists());
        // The unpacked archive's md5 is kept in memory and in config under "1.12.2-forge_assets:".
        String md5 = Settings.VERSIONS.get("1.12.2-forge").assetsMd5;
        assertEquals(32, md5.length());
        assertTrue(Files.readString(CONFIG.toPath()).contains("1.12.2-forge_assets:" + md5));
        // The second update skips assets.zip.
        assertFalse(update(forge).contains("1.12.2-forge/assets.zip")); // the kept hash stands for the unpacked folder
    }

    private static void write(String name, String text) throws Exception {
        File file = new File(CLIENT, name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /** One update of a client (the classic one when none is named); returns what it fetched (url paths below /files/). */
    private static Set<String> update() throws Exception {
        // servers[0] is the classic server from the list loaded in open.
        return update(Settings.servers[0]);
    }

    private static Set<String> update(Server server) throws Exception {
        File launch = new File(server.dir(), "stand-in-launch.txt");
        // Deleting the launch file makes the wait below see only this update's game.
        launch.delete();
        long mark = LOG.length();
        String[] error = {null};
        // Either onError or onFinished counts the latch down, so the await ends at the first of
        // them; the array lets the anonymous class store the error.
        CountDownLatch done = new CountDownLatch(1);
        new UpdaterBase(server) {
            protected void onProgress(float progress) {}

            protected void onStatus(String status) {}

            protected void onError(String message) {
                error[0] = message;
                done.countDown();
            }

            protected void onFinished() {
                done.countDown();
            }
        }.start();
        assertTrue(done.await(60, TimeUnit.SECONDS), "update finished");
        assertNull(error[0]);
        waitFor(() -> launch.length() > 0, "game stand-in started"); // each update starts it; let it end before the next
        Set<String> fetched = new TreeSet<>();
        Matcher m = Pattern.compile("Downloading: \\S+/files/(\\S+) \\[")
            .matcher(new String(Files.readAllBytes(LOG.toPath()), ISO_8859_1).substring((int) mark));
        while (m.find())
            fetched.add(m.group(1));
        return fetched;
    }
}
