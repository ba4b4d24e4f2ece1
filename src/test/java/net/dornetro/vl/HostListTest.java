package net.dornetro.vl;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ConnectException;
import java.net.URL;

import org.junit.jupiter.api.Test;

class HostListTest {

    @Test
    void linkListAllowsOnlyItsHosts() throws Exception {
        assertTrue(IiiIII.___3("https://vk.com/club1"));
        assertTrue(IiiIII.___3("https://www.youtube.com/watch?v=x"));
        assertTrue(IiiIII.___3("http://youtu.be/x"));
        assertFalse(IiiIII.___3("https://m.vk.com/club1"));
        assertFalse(IiiIII.___3("https://m.youtube.com/"));
        assertFalse(IiiIII.___3("https://xalpha.example/"));
        assertFalse(IiiIII.___3("https://sub.theta.example/"));
        assertFalse(IiiIII.___3("https://example.org/"));
        assertFalse(IiiIII.___3("see vk.com"));
    }

    @Test
    void installedHostListGuardsConnections() throws Exception {
        IiiIII.___2();
        try {
            assertNotNull(new URL("https://cdn.launcher.example/x").openConnection());
            assertNotNull(new URL("http://sessionserver.vimeworld.com/x").openConnection());
            assertThrows(ConnectException.class, () -> new URL("https://example.org/").openConnection());
            assertThrows(ConnectException.class, () -> new URL("https://xlauncher.example/").openConnection());
            assertThrows(ConnectException.class, () -> new URL("http://localhost:1/").openConnection());
            VimeWorld.runningFromDir = true;
            assertNotNull(new URL("http://localhost:1/").openConnection());
        } finally {
            VimeWorld.runningFromDir = false;
            IiiIII.___6();
        }
        assertNotNull(new URL("https://example.org/").openConnection());
    }
}
