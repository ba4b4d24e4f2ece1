/*
 * Checks HostCheckingHandler's two host rules. isAllowedLink accepts only exact listed hosts. An
 * installed handler refuses connections to hosts off its list.
 */
package net.dornetro.vl;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ConnectException;
import java.net.URL;

import org.junit.jupiter.api.Test;

class HostListTest {

    @Test
    void linkListAllowsOnlyItsHosts() throws Exception {
        assertTrue(HostCheckingHandler.isAllowedLink("https://vk.com/club1"));
        assertTrue(HostCheckingHandler.isAllowedLink("https://www.youtube.com/watch?v=x"));
        assertTrue(HostCheckingHandler.isAllowedLink("http://youtu.be/x"));
        // Subdomains, lookalike names and text that is not a URL are all refused.
        assertFalse(HostCheckingHandler.isAllowedLink("https://m.vk.com/club1"));
        assertFalse(HostCheckingHandler.isAllowedLink("https://m.youtube.com/"));
        assertFalse(HostCheckingHandler.isAllowedLink("https://xalpha.example/"));
        assertFalse(HostCheckingHandler.isAllowedLink("https://sub.theta.example/"));
        assertFalse(HostCheckingHandler.isAllowedLink("https://example.org/"));
        assertFalse(HostCheckingHandler.isAllowedLink("see vk.com"));
    }

    @Test
    void installedHostListGuardsConnections() throws Exception {
        HostCheckingHandler.install();
        try {
            assertNotNull(new URL("https://cdn.launcher.example/x").openConnection());
            assertNotNull(new URL("http://sessionserver.vimeworld.com/x").openConnection());
            // A refused host shows up as a ConnectException from openConnection itself, before any
            // data is sent.
            assertThrows(ConnectException.class, () -> new URL("https://example.org/").openConnection());
            assertThrows(ConnectException.class, () -> new URL("https://xlauncher.example/").openConnection());
            assertThrows(ConnectException.class, () -> new URL("http://localhost:1/").openConnection());
            // With runningFromDir set, localhost is let through.
            VimeWorld.runningFromDir = true;
            assertNotNull(new URL("http://localhost:1/").openConnection());
        } finally {
            // The flag is cleared and the handler uninstalled in finally so other tests see normal
            // URL handling, which the last assertion confirms.
            VimeWorld.runningFromDir = false;
            HostCheckingHandler.uninstall();
        }
        assertNotNull(new URL("https://example.org/").openConnection());
    }
}
