/*
 * Drives the bridge objects of one real main window opened by PageHarness.openPage, calling their
 * Java methods with Js page objects and reading the first call each bridge makes. Tests run in
 * @Order order and share Settings, the config file and the stub server. signIn ends signed out,
 * signInFailures and serverList put the normal stub back in finally, clientFolders loads the list
 * again, and windowAndPageTools closes the window last.
 */
package net.dornetro.vl;

import static java.nio.charset.StandardCharsets.UTF_8;
import static net.dornetro.vl.PageHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.dornetro.vl.jfx.bridges.CommonBridge;
import net.dornetro.vl.jfx.bridges.ConfigBridge;
import net.dornetro.vl.jfx.bridges.GameBridge;
import net.dornetro.vl.jfx.bridges.GuiBridge;
import net.dornetro.vl.jfx.bridges.UserBridge;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 9, 10, 12, 13 and 14 through the bridges the main window put on the page. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PageBridgesTest {
    /**
     * Member name and value pairs read in order by the Js constructor.
     */
    private static final Object[] PLAYER = {"username", "player", "password", "player123"};

    @BeforeAll
    static void open() throws Exception {
        openPage();
    }

    @AfterAll
    static void stop() throws Exception {
        stub(null);
    }

    @Test
    @Order(1)
    void signIn() throws Exception {
        UserBridge user = bridge("_user");
        // ask returns the first call on the page object: "callback:success" means the bridge
        // called callback with "success".
        assertEquals("callback:success", ask(user::login, PLAYER));
        assertEquals("callback:success", ask(user::auth));
        assertEquals("player", Settings.username);
        // The session is 32 lowercase hex characters.
        assertTrue(Settings.session.matches("[0-9a-f]{32}"), Settings.session);
        // The player's UUID is the name-based UUID of "OfflinePlayer:player" with its dashes
        // removed.
        assertEquals(UUID.nameUUIDFromBytes("OfflinePlayer:player".getBytes(UTF_8)).toString().replace("-", ""), Settings.playerUuid);

        String token = Settings.token, config = Files.readString(CONFIG.toPath());
        // The config holds a token key but not the token text, yet loading it restores the same
        // token, so it is stored in another form.
        assertTrue(config.contains("token:") && !config.contains(token), config);
        Settings.token = null;
        Settings.load();
        assertEquals(token, Settings.token);
        assertTrue(user.canAutoAuth());

        user.logout();
        assertNull(Settings.token);
        assertFalse(user.canAutoAuth());
        assertFalse(Files.readString(CONFIG.toPath()).contains("token:"));
        // The revocation is posted in the background: once it is in, the old token is refused.
        waitFor(() -> {
            Settings.token = token;
            return ask(user::auth).equals("callback:invalid_token");
        }, "revoked token");
        assertNull(Settings.token);

        // The guard account takes two steps: login answers 2fa, then login2fa with the code signs
        // in.
        assertEquals("callback:2fa", ask(user::login, "username", "guard", "password", "guard123"));
        assertEquals("callback:success", ask(user::login2fa, "code", "123456"));
        assertEquals("callback:success", ask(user::auth));
        assertEquals("guard", Settings.username);
        user.logout();
    }

    @Test
    @Order(2)
    void signInFailures() throws Exception {
        UserBridge user = bridge("_user");
        // Three wrong passwords each give the wrong-password text; the fourth gives the
        // too-many-attempts text.
        for (int i = 0; i < 3; i++)
            assertEquals("callback:fail:Некорректный логин или пароль", ask(user::login, "username", "intruder", "password", "x"));
        assertEquals("callback:fail:Слишком много попыток, попробуйте позже", ask(user::login, "username", "intruder", "password", "x"));
        assertEquals("callback:fail:Аккаунт в процессе удаления", ask(user::login, "username", "leaver", "password", "leaver123"));
        assertNull(Settings.token);
        assertEquals("callback:2fa", ask(user::login, "username", "guard", "password", "guard123"));
        assertEquals("callback:fail:Введен некорректный код", ask(user::login2fa, "code", "000000"));
        user.logout();
        try {
            // The finally puts the normal stub back even when an assertion fails, so the later
            // ordered tests keep a server.
            stub(null);
            assertEquals("callback:fail:Проверьте подключение к интернету", ask(user::login, PLAYER));
            stub(true);
            String answer = ask(user::login, PLAYER);
            assertTrue(answer.startsWith("callback:fail:Сервера ") && answer.endsWith(" временно недоступны, попробуйте позже"), answer);
        } finally {
            stub(false);
        }
    }

    @Test
    @Order(3)
    void serverList() throws Exception {
        GuiBridge gui = bridge("_gui");
        // Emptying the list first makes the count of two prove the list was loaded.
        Settings.servers = new Server[0];
        // On failure the bridge calls the member named onError with no argument, so ask returns
        // just "onError".
        String answer = ask(gui::loadServers, "onError", "function");
        assertTrue(answer.startsWith("callback:[{\"name\":\"Classic 1.8.8\""), answer);
        assertEquals(2, Settings.servers.length);
        assertEquals("classic", Settings.servers[0].client);
        assertEquals("forge", Settings.servers[1].client);
        try {
            stub(null);
            assertEquals("onError", ask(gui::loadServers, "onError", "function"));
            awaitNotice("red: Ошибка при загрузке списка серверов");
        } finally {
            stub(false);
        }
    }

    @Test
    @Order(4)
    void clientFolders() throws Exception {
        // Loads the list again now that the stub is back.
        ask(((GuiBridge) bridge("_gui"))::loadServers);
        GameBridge game = bridge("_game");
        // With no server chosen, both actions stop at a red notice and no update starts.
        game.openScreenshotsDir();
        awaitNotice("red: Вы не выбрали сервер");
        game.startUpdate();
        assertFalse(game.running);

        game.setSelected(1);
        assertEquals("Forge 1.12.2-forge", Settings.server);
        File dir = Settings.servers[1].dir();
        // The folder is recreated empty so the screenshots notice is orange.
        FileUtils.delete(dir);
        dir.mkdirs(); // a client folder without screenshots
        game.openScreenshotsDir();
        awaitNotice("orange: Вы еще не сохранили ни одного скриншота");

        // While running is true deleteClient refuses and the folder stays.
        game.running = true;
        game.deleteClient();
        awaitNotice("red: В данный момент нельзя совершить это действие...");
        assertTrue(dir.exists());
        game.running = false;
        game.deleteClient();
        awaitNotice("green: Клиент успешно удалён");
        assertFalse(dir.exists());
    }

    @Test
    @Order(5)
    void settingsPersist() throws Exception {
        ConfigBridge config = bridge("_config");
        config.setJsData("{\"вкладка\":\"новости\"}");
        // Clearing the value in memory and loading again shows it came back from the config file.
        Settings.jsData = "{}";
        Settings.load();
        assertEquals("{\"вкладка\":\"новости\"}", config.getJsData());

        // setMemory saves only a changed value
        int memory = config.getMemory(), post = config.getLastWatchedPost();
        // Changed only in memory: it reaches the file only when setMemory saves, and setMemory
        // saves everything at once.
        Settings.lastWatchedPost = post + 1;
        config.setMemory(memory);
        assertFalse(Files.readString(CONFIG.toPath()).contains("lastwatchedpost:" + (post + 1)));
        config.setMemory(memory + 1);
        String saved = Files.readString(CONFIG.toPath());
        assertTrue(saved.contains("memory:" + (memory + 1)) && saved.contains("lastwatchedpost:" + (post + 1)), saved);
        Settings.lastWatchedPost = post;
        // Puts both values back and saves them.
        config.setMemory(memory);
    }

    @Test
    @Order(6)
    void windowAndPageTools() throws Exception {
        CommonBridge common = bridge("_common");
        common.print("line from the page");
        Js error = new Js();
        // Slots are message, file and line, logged as "message ON file:line".
        error.slots = new Object[] {"ReferenceError: x is not defined", "index.html", 7};
        common.onerror(error);
        String log = Files.readString(new File(Settings.DATA_DIR, ".logs/launcher-0.log").toPath());
        assertTrue(log.contains("[INFO] [js] line from the page"), log);
        assertTrue(log.contains("[WARNING] [WebView] ReferenceError: x is not defined ON index.html:7"), log);

        String url = "https://launcher.example/data/servers.php";
        String get = ask(common::ajax, "url", url, "type", "GET", "data", "username=player");
        assertTrue(get.startsWith("callback:[{\"name\":\"Classic 1.8.8\""), get);
        // GET and POST to the stub's servers URL give the same answer.
        assertEquals(get, ask(common::ajax, "url", url, "type", "POST", "data", "username=player"));

        // Links to other hosts are blocked with an orange notice.
        common.openURL("https://example.org/");
        awaitNotice("orange: Переход по ссылке заблокирован для вашей безопасности");

        // Both CSS forms parse to 0x3b8fc7.
        for (String css : new String[] {"rgb(59, 143, 199)", "#3b8fc7"}) {
            String uri = common.generateFilledRect(40, 14, css);
            assertTrue(uri.startsWith("data:image/png;base64,"), uri);
            // 22 is the length of "data:image/png;base64,".
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(uri.substring(22))));
            assertEquals(40, image.getWidth());
            assertEquals(14, image.getHeight());
            // The corner pixel (39, 13) is the last one; the mask drops alpha.
            assertEquals(0x3b8fc7, image.getRGB(39, 13) & 0xffffff);
        }

        // Minimize iconifies the frame; close hides it, which is why this test runs last.
        common.minimize();
        assertEquals(Frame.ICONIFIED, frame.frame.getExtendedState());
        common.close();
        assertFalse(frame.frame.isVisible());
    }
}
