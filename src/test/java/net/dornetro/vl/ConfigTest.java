/*
 * Checks that Settings writes its config file and reads it back, that ConfigBridge clamps memory
 * and window sizes and persists the theme, and that Log writes formatted lines to its file. The
 * tests share the real config in the data dir. loadSettings reads it once before all tests, and
 * clearConfig resets the token, pass flag, theme, client token and asset hash, then saves.
 */
package net.dornetro.vl;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import net.dornetro.vl.jfx.bridges.ConfigBridge;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import sun.misc.Unsafe;

class ConfigTest {
    private static final File CONFIG = new File(Settings.DATA_DIR, "config");
    /**
     * A 32-character hex value that is expected to survive a save and load. The five-letter
     * "short" token is expected to be left out of the file.
     */
    private static final String HASH = "0123456789abcdef0123456789abcdef";

    @BeforeAll
    static void loadSettings() {
        Settings.load();
    }

    @AfterAll
    static void clearConfig() {
        Settings.token = null;
        Settings.savePass = true;
        Settings.theme = "light";
        Settings.putClientToken("1.8.8", "");
        Settings.VERSIONS.get("1.8.8").assetsMd5 = "";
        Settings.save();
    }

    @Test
    void configIsWrittenAndReadBack() throws Exception {
        Settings.savePass = true;
        Settings.token = "plain-secret-token";
        Settings.putClientToken("1.8.8", HASH);
        Settings.putClientToken("1.12.2-forge", "short");
        Settings.VERSIONS.get("1.8.8").assetsMd5 = HASH.toUpperCase();
        Settings.save();
        String text = Files.readString(CONFIG.toPath());
        assertTrue(text.contains("token:"));
        // The token key is written but the plain value never appears in the file.
        assertFalse(text.contains("plain-secret-token"));
        assertFalse(text.contains("short"));

        // An unknown key put first checks that load skips it and still reads the lines after it.
        Files.writeString(CONFIG.toPath(), "mystery:value" + Settings.LINE_SEPARATOR + text);
        Settings.token = null;
        Settings.putClientToken("1.8.8", "");
        Settings.VERSIONS.get("1.8.8").assetsMd5 = "";
        Settings.load();
        assertEquals("plain-secret-token", Settings.token);
        assertEquals(HASH, Settings.getClientToken("1.8.8"));
        assertEquals(HASH.toUpperCase(), Settings.VERSIONS.get("1.8.8").assetsMd5);

        // With savePass off, the token line is left out entirely.
        Settings.savePass = false;
        Settings.save();
        assertFalse(Files.readString(CONFIG.toPath()).contains("token:"));
    }

    @Test
    void configBridgeValidatesAndPersists() throws Exception {
        ConfigBridge bridge = new ConfigBridge();
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        // A value under the minimum is raised: 100 becomes 200.
        assertEquals(200, bridge.validateMemory("100"));
        Field ram = Settings.class.getDeclaredField("MAX_RAM_MB");
        Unsafe unsafe = (Unsafe) Reflection.getStatic(Unsafe.class, "theUnsafe");
        int realRam = Settings.getMaxRamMb();
        try {
            // MAX_RAM_MB is a static final field, so it is written through Unsafe. The finally
            // block restores the real value for the later assertions and other tests.
            unsafe.putInt(unsafe.staticFieldBase(ram), unsafe.staticFieldOffset(ram), 8192);
            // With 8192 MB available, 999999 is capped at 2000.
            assertEquals(2000, bridge.validateMemory("999999"));
            unsafe.putInt(unsafe.staticFieldBase(ram), unsafe.staticFieldOffset(ram), 2048);
            // With 2048 MB available, 1600 becomes 1536, which is 512 under that total.
            assertEquals(1536, bridge.validateMemory("1600"));
        } finally {
            unsafe.putInt(unsafe.staticFieldBase(ram), unsafe.staticFieldOffset(ram), realRam);
        }
        // Input that is not a number returns the current setting.
        assertEquals(Settings.memory, bridge.validateMemory("lots"));
        // Width is raised to at least 800 and capped at the usable screen width. Height works the
        // same way with 600 and the screen height.
        assertEquals(800, bridge.validateWidth("799"));
        assertEquals(screen.width, bridge.validateWidth("99999"));
        assertEquals(Settings.width, bridge.validateWidth(""));
        assertEquals(600, bridge.validateHeight("599"));
        assertEquals(screen.height, bridge.validateHeight("99999"));
        assertEquals(Settings.height, bridge.validateHeight("x"));

        // The theme is reset in memory and then reloaded, so the assertion holds only if setTheme
        // saved "dark" to the file.
        bridge.setTheme("dark");
        Settings.theme = "light";
        Settings.load();
        assertEquals("dark", Settings.theme);
    }

    @Test
    void logLinesReachTheFile() throws Exception {
        Log.info("rules test line");
        Log.severe(new IllegalStateException("rules boom"), "rules failure");
        // The first log file must hold each line with a millisecond time stamp and its level. A
        // SEVERE line must be followed by the exception and at least one stack frame.
        String log = Files.readString(new File(Settings.DATA_DIR, ".logs/launcher-0.log").toPath());
        assertTrue(log.matches("(?s).*\\[\\d\\d:\\d\\d:\\d\\d\\.\\d{3}] \\[INFO] rules test line\\R.*"), log);
        assertTrue(log.matches("(?s).*\\[SEVERE] rules failure\\Rjava.lang.IllegalStateException: rules boom\\R\\s+at .*"), log);
    }
}
