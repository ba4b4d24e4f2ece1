/*
 * Holds the launcher configuration as static fields and moves it between a colon-separated config
 * file and memory. The static initializer sets defaults, the version table, a per-OS data
 * directory and an empty config file. load reads a machine UUID from the registry, creating and
 * storing one if none is found, hashes it into the key that encodes the saved token, and then
 * applies each config line. save and saveAsync rewrite the whole file from the current fields, so
 * saving before load replaces the file's values with defaults.
 */
package net.dornetro.vl;

import com.sun.management.OperatingSystemMXBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public final class Settings {
    /**
     * Known game versions by name; load fills their assetsMd5 from name_assets lines and save
     * writes those back.
     */
    final static Map<String, GameVersion> VERSIONS;
    
    public static Server[] servers;
    private static final File CONFIG_FILE;
    public static final File DATA_DIR;
    /**
     * Hex hash of osUuid used as the token's XOR key; null until load runs.
     */
    private static String uuidKey;
    public static UUID osUuid;
    public static int memory;
    public static int width;
    public static int height;
    public static int lastWatchedPost;
    public static String server;
    public static String username;
    public static String token;
    public static String theme;
    public static String jsData;
    public static boolean savePass;
    public static boolean fullscreen;
    public static boolean shaders;
    public static boolean smoothScroll;
    public static boolean effects;
    public static String updaterPath;
    /**
     * Tokens per variant, keyed by the lowercased variant name.
     */
    private static Map<String, String> clientTokens;
    public static String session;
    public static String playerUuid;
    /**
     * System line separator used for config lines, log text and HTTP response bodies.
     */
    public static final String LINE_SEPARATOR;
    
    /**
     * Lowercasing makes lookups ignore case; a later put for the same variant replaces the earlier
     * token.
     */
    public static void putClientToken(final String variant, final String token) {
        Settings.clientTokens.put(variant.toLowerCase(), token);
    }
    
    /**
     * Variants with no stored token give an empty string.
     */
    public static String getClientToken(final String variant) {
        return Settings.clientTokens.getOrDefault(variant.toLowerCase(), "");
    }
    
    public static void load() {
        String uuid = readRegistry("osuuid");
        // Only a 36-character value, the length of the hyphenated UUID form, is parsed; anything
        // else, including a failed read, creates a random UUID and tries to store it.
        if (uuid != null && uuid.length() == 36) {
            Settings.osUuid = UUID.fromString(uuid);
        }
        else {
            Settings.osUuid = UUID.randomUUID();
            uuid = Settings.osUuid.toString();
            final String key = "osuuid";
            try {
                // Creates the key, then writes the value under the same root constant readRegistry
                // uses; a failure is logged and the new UUID is still used for this run.
                Registry.createKey(-2147483647, "Software\\VimeWorld");
                Registry.write(-2147483647, "Software\\VimeWorld", key, uuid);
            }
            catch (Exception e) {
                Log.severe(e, "Registry write fail");
            }
        }
        // Because the key comes from osUuid, a token saved under a different UUID decodes to
        // different text.
        Settings.uuidKey = Net.hashString(Settings.osUuid.toString());
        try {
            // An IOException opening the file is logged and leaves every default in place; the
            // Scanner is closed by try-with-resources.
            try (Scanner scanner = new Scanner(new BufferedInputStream(new FileInputStream(Settings.CONFIG_FILE)))) {
                while (scanner.hasNextLine()) {
                    // Each line has its own try, so a bad line, such as one without a colon or
                    // with a non-numeric width, is logged and skipped while later lines still
                    // load.
                    try {
                        final String line = scanner.nextLine();
                        if (!line.isEmpty()) {
                            // Splits at the first colon only, so values may contain colons:
                            // "updater-path:C:\tools" gives field updater-path and value C:\tools.
                            final int colonIndex = line.indexOf(":");
                            final String field = line.substring(0, colonIndex);
                            final String value = line.substring(colonIndex + 1);
                            // Field names are case-sensitive and match what save writes, including
                            // the mixed-case smoothScroll.
                            switch (field) {
                                case "token": {
                                    // An empty token is skipped because xorDecode would fail to
                                    // parse its single empty segment.
                                    if (!value.isEmpty()) {
                                        Settings.token = Net.xorDecode(value, Settings.uuidKey);
                                        continue;
                                    }
                                    continue;
                                }
                                case "username": {
                                    Settings.username = value;
                                    continue;
                                }
                                case "theme": {
                                    Settings.theme = value;
                                    continue;
                                }
                                case "width": {
                                    Settings.width = Integer.parseInt(value);
                                    continue;
                                }
                                case "height": {
                                    Settings.height = Integer.parseInt(value);
                                    continue;
                                }
                                case "memory": {
                                    Settings.memory = Integer.parseInt(value);
                                    continue;
                                }
                                case "lastwatchedpost": {
                                    Settings.lastWatchedPost = Integer.parseInt(value);
                                    continue;
                                }
                                case "server": {
                                    Settings.server = value;
                                    continue;
                                }
                                case "savepass": {
                                    // Any value other than exactly "true" reads as false.
                                    Settings.savePass = "true".equals(value);
                                    continue;
                                }
                                case "jsdata": {
                                    // Undoes the Base64 encoding that save applies to the UTF-8
                                    // bytes of jsData.
                                    Settings.jsData = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
                                    continue;
                                }
                                case "fullscreen": {
                                    Settings.fullscreen = "true".equals(value);
                                    continue;
                                }
                                case "shaders": {
                                    Settings.shaders = "true".equals(value);
                                    continue;
                                }
                                case "effects": {
                                    Settings.effects = "true".equals(value);
                                    continue;
                                }
                                case "smoothScroll": {
                                    Settings.smoothScroll = "true".equals(value);
                                    continue;
                                }
                                case "updater-path": {
                                    Settings.updaterPath = value;
                                    continue;
                                }
                                default: {
                                    // Suffix fields keep the text before the last underscore, so
                                    // "1.8.8_dev_assets" maps to version 1.8.8_dev even though
                                    // that name holds an underscore itself.
                                    if (field.endsWith("_client")) {
                                        putClientToken(field.substring(0, field.lastIndexOf("_")), value);
                                        continue;
                                    }
                                    if (field.endsWith("_assets")) {
                                        final String ver = field.substring(0, field.lastIndexOf("_"));
                                        // Assets hashes for versions not in VERSIONS are dropped.
                                        if (Settings.VERSIONS.containsKey(ver)) {
                                            Settings.VERSIONS.get(ver).assetsMd5 = value;
                                        }
                                        continue;
                                    }
                                    // Unknown fields are only logged, so the next save leaves them
                                    // out of the file.
                                    Log.info("Undefined: " + field + "=" + value + " - ignored");
                                    continue;
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        Log.severe(e);
                    }
                }
            }
        }
        catch (IOException e) {
            Log.severe(e);
        }
    }

    public static void saveAsync() {
        // Runs save on a new thread and returns at once; that thread reads the static fields as
        // they are when it gets to them.
        new Thread(Settings::save).start();
    }
    
    /**
     * FileWriter truncates the file, so only what is written below survives to the next load.
     */
    public static void save() {
        Settings.DATA_DIR.mkdirs();
        try {
            final File file = new File(Settings.DATA_DIR, "config");
            if (!file.exists()) {
                file.createNewFile();
            }
            try (FileWriter writer = new FileWriter(file)) {
                // The token is written only when savePass is set and a token exists; otherwise it
                // is missing from the file after this save.
                if (Settings.savePass && Settings.token != null) {
                    writer.write("token:" + Net.xorEncode(Settings.token, Settings.uuidKey) + Settings.LINE_SEPARATOR);
                }
                writer.write("username:" + Settings.username + Settings.LINE_SEPARATOR);
                writer.write("theme:" + Settings.theme + Settings.LINE_SEPARATOR);
                if (Settings.server != null) {
                    writer.write("server:" + Settings.server + Settings.LINE_SEPARATOR);
                }
                writer.write("savepass:" + Settings.savePass + Settings.LINE_SEPARATOR);
                writer.write("fullscreen:" + Settings.fullscreen + Settings.LINE_SEPARATOR);
                writer.write("shaders:" + Settings.shaders + Settings.LINE_SEPARATOR);
                writer.write("effects:" + Settings.effects + Settings.LINE_SEPARATOR);
                if (Settings.updaterPath != null) {
                    writer.write("updater-path:" + Settings.updaterPath + Settings.LINE_SEPARATOR);
                }
                writer.write("memory:" + Settings.memory + Settings.LINE_SEPARATOR);
                // Base64 of the UTF-8 bytes keeps line breaks inside jsData from splitting the
                // config line.
                writer.write("jsdata:" + Base64.getEncoder().encodeToString(Settings.jsData.getBytes(StandardCharsets.UTF_8)) + Settings.LINE_SEPARATOR);
                writer.write("width:" + Settings.width + Settings.LINE_SEPARATOR);
                writer.write("height:" + Settings.height + Settings.LINE_SEPARATOR);
                writer.write("lastwatchedpost:" + Settings.lastWatchedPost + Settings.LINE_SEPARATOR);
                writer.write("smoothScroll:" + Settings.smoothScroll + Settings.LINE_SEPARATOR);
                for (final Map.Entry<String, String> entry : Settings.clientTokens.entrySet()) {
                    // Only 32-character tokens are written; any other length is dropped from the
                    // file.
                    if (entry.getValue().length() == 32) {
                        writer.write(entry.getKey() + "_client:" + entry.getValue() + Settings.LINE_SEPARATOR);
                    }
                }
                for (final Map.Entry<String, GameVersion> version : Settings.VERSIONS.entrySet()) {
                    // Assets hashes use the same 32-character filter and the _assets suffix that
                    // load expects.
                    if (version.getValue().assetsMd5.length() == 32) {
                        writer.write(version.getKey() + "_assets:" + version.getValue().assetsMd5 + Settings.LINE_SEPARATOR);
                    }
                }
            }
        }
        catch (IOException e) {
            Log.severe(e);
        }
    }
    
    /**
     * Any exception gives null, which load treats as no stored UUID.
     */
    private static String readRegistry(final String key) {
        try {
            return Registry.read(-2147483647, "Software\\VimeWorld", key);
        }
        catch (Exception ignored) {
            return null;
        }
    }
    
    /**
     * Total physical memory in MiB, computed once when the class loads.
     */
    public static int getMaxRamMb() {
        return Settings.MAX_RAM_MB;
    }
    
    /**
     * Uses PROCESSOR_ARCHITECTURE if set, else os.arch, and returns "64" when the value contains
     * 64, otherwise "32": x86 gives 32, amd64 gives 64.
     */
    public static String arch() {
        final String arch = System.getenv().getOrDefault("PROCESSOR_ARCHITECTURE", System.getProperty("os.arch"));
        return (arch.contains("64") ? 64 : 32) + "";
    }
    
    /**
     * Also checks PROCESSOR_ARCHITEW6432, so when that variable ends in 64 the result is "64" even
     * where arch reports "32".
     */
    public static String realArch() {
        final String arch = System.getenv().getOrDefault("PROCESSOR_ARCHITECTURE", System.getProperty("os.arch"));
        final String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");
        return ((arch.endsWith("64") || (wow64Arch != null && wow64Arch.endsWith("64"))) ? 64 : 32) + "";
    }
    
    /**
     * Maps os.version prefixes to names; 10.0.22 is tested before 10 so those builds report 11,
     * and anything unmatched gives unknown.
     */
    public static String osVersionName() {
        final String version = System.getProperty("os.version");
        if (version.startsWith("6.1")) {
            return "7";
        }
        if (version.startsWith("6.2")) {
            return "8";
        }
        if (version.startsWith("6.3")) {
            return "8.1";
        }
        if (version.startsWith("10.0.22")) {
            return "11";
        }
        if (version.startsWith("10")) {
            return "10";
        }
        return "unknown";
    }
    
    /**
     * Builds six lines: date, Java version and data model, VM details, OS with platform, Java
     * memory in MiB, and total RAM; the platform reads "32 / 64 real" when arch and realArch
     * differ.
     */
    public static String[] systemInfo() {
        String platform = arch();
        if (!platform.equals(realArch())) {
            platform = platform + " / " + realArch() + " real";
        }
        return new String[] { "Date: " + new Date(), "Java Version: " + System.getProperty("java.version") + "; Arch: " + System.getProperty("sun.arch.data.model"), "Java VM: " + System.getProperty("java.vm.name") + " (" + System.getProperty("java.vm.info") + "), " + System.getProperty("java.vm.vendor"), System.getProperty("os.name") + " (" + platform + ") version " + System.getProperty("os.version"), "Java Memory: " + Runtime.getRuntime().freeMemory() / 1024L / 1024L + "" + Runtime.getRuntime().totalMemory() / 1024L / 1024L + "" + Runtime.getRuntime().maxMemory() / 1024L / 1024L + "", "Max RAM: " + Settings.MAX_RAM_MB + "" };
    }
    
    /**
     * Returns 2 for names containing win, 3 for mac, 1 for solaris or sunos, 0 for linux or unix
     * and 4 otherwise; the tests run in that order and the first match wins.
     */
    public static int osType() {
        final String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win")) {
            return 2;
        }
        if (os.contains("mac")) {
            return 3;
        }
        if (os.contains("solaris")) {
            return 1;
        }
        if (os.contains("sunos")) {
            return 1;
        }
        if (os.contains("linux")) {
            return 0;
        }
        if (os.contains("unix")) {
            return 0;
        }
        return 4;
    }
    
    static {
        // VERSIONS is filled before load runs so load can attach assets hashes to these entries.
        VERSIONS = new HashMap<>();
        GameVersion version = new GameVersion("1.8.8");
        version.assetIndex = "1.8";
        Settings.VERSIONS.put("1.8.8", version);
        version = new GameVersion("1.8.8_dev");
        version.assetIndex = "1.8";
        Settings.VERSIONS.put("1.8.8_dev", version);
        version = new GameVersion("1.12.2-forge");
        version.assetIndex = "1.12";
        Settings.VERSIONS.put("1.12.2-forge", version);
        version = new GameVersion("1.16.5-forge");
        version.assetIndex = "";
        Settings.VERSIONS.put("1.16.5-forge", version);
        Settings.servers = new Server[0];
        Settings.memory = 0;
        Settings.width = 1000;
        Settings.height = 600;
        Settings.lastWatchedPost = -1;
        Settings.server = null;
        Settings.username = "";
        Settings.theme = "light";
        Settings.jsData = "{}";
        Settings.savePass = true;
        Settings.fullscreen = false;
        Settings.shaders = false;
        Settings.smoothScroll = false;
        // Effects default on only with three or more available processors.
        Settings.effects = Runtime.getRuntime().availableProcessors() >= 3;
        Settings.clientTokens = new HashMap<>();
        Settings.session = "";
        // Falls back to the current directory when user.home is unset.
        final String home = System.getProperty("user.home", ".");
        final String vimeRoot = ".vimeworld/";
        File newDir;
        // Type 2 uses the AppData variable when set, type 3 uses Library/Application Support under
        // home, and every other case uses the folder directly under home.
        switch (osType()) {
            case 1:
                newDir = new File(home, vimeRoot);
                break;
            case 2: {
                final String appData = System.getenv("AppData");
                if (appData != null) {
                    newDir = new File(appData, vimeRoot);
                }
                else {
                    newDir = new File(home, vimeRoot);
                }
                break;
            }
            case 3:
                newDir = new File(home, "Library/Application Support/" + vimeRoot);
                break;
            default:
                newDir = new File(home, vimeRoot);
                break;
        }
        DATA_DIR = newDir;
        if (!Settings.DATA_DIR.exists()) {
            Settings.DATA_DIR.mkdirs();
        }
        CONFIG_FILE = new File(Settings.DATA_DIR, "config");
        // Creates an empty config up front; a failure is only logged, and load then logs its own
        // error when it cannot open the file.
        if (!Settings.CONFIG_FILE.exists()) {
            try {
                Settings.CONFIG_FILE.createNewFile();
            }
            catch (IOException e) {
                Log.severe(e);
            }
        }
        // Replaces the earlier zero: 768 when arch reports 32, 1024 otherwise.
        Settings.memory = (arch().equals("32") ? 768 : 1024);
        LINE_SEPARATOR = System.getProperty("line.separator");
        // Casts to the com.sun.management bean to read total physical bytes and divides by
        // 1048576, so 8589934592 bytes gives 8192.
        MAX_RAM_MB = (int)(((OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean()).getTotalPhysicalMemorySize() / 1048576L);
    }
    
    /**
     * Assigned at the end of the static block; getMaxRamMb and systemInfo read it.
     */
    private static final int MAX_RAM_MB;
}
