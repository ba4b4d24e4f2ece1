package net.dornetro.vl;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Registry calls kept in Preferences: 0x80000001 is the user root, 0x80000002 the system root,
 * and a key's '\' becomes '/'.
 */
final class Registry {

    private static Preferences node(int hkey, String key) {
        Preferences root = hkey == 0x80000002 ? Preferences.systemRoot() : Preferences.userRoot();
        return root.node(key.replace('\\', '/'));
    }

    static String read(int hkey, String key, String name) {
        return node(hkey, key).get(name, null);
    }

    static void createKey(int hkey, String key) throws BackingStoreException {
        node(hkey, key).flush();
    }

    static void write(int hkey, String key, String name, String value) throws BackingStoreException {
        Preferences node = node(hkey, key);
        node.put(name, value);
        node.flush();
    }
}
