/*
 * Launcher entry point that reads command-line flags and forces process-wide settings such as
 * UTF-8 as the default charset. It checks the launcher jar and the updater executable against
 * manifest entries, then opens the main window. The flags launcherUpdateFound and updaterMode
 * decide which startup script MainFrame runs, so they must be set before MainFrame is built. Any
 * throwable that escapes main is logged, and the process is then ended through JvmUtils.crashJvm.
 */
package net.dornetro.vl;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class VimeWorld {

    /**
     * Set when the launcher file is a directory, in which case the hash check is skipped.
     */
    public static boolean runningFromDir = false;

    public static boolean updaterMode = false;

    /**
     * Set when the launcher jar's MD5 or size differs from the manifest; the main window then runs
     * vw.showNeedUpdate().
     */
    public static boolean launcherUpdateFound = false;

    private static MainFrame mainFrame = null;

    public static void main(String[] args) {
        try {
            String updaterPath = null;
            boolean fromExe = false;
            // "-updater" and "-appdata" each consume the next argument as Base64-encoded UTF-8
            // text, "-fromExe" takes no value, and unknown arguments are ignored. A trailing flag
            // with no value makes args[++i] throw, which the outer catch handles.
            for (int i = 0; i < args.length; i++) {
                switch (args[i]) {
                    case "-updater":
                        updaterPath = new String(Base64.getDecoder().decode(args[++i]), StandardCharsets.UTF_8);
                        updaterMode = true;
                        break;
                    case "-appdata": {
                        String appdataValue = new String(Base64.getDecoder().decode(args[++i]), StandardCharsets.UTF_8);
                        // Puts APPDATA into the JVM's cached environment maps so that later getenv
                        // lookups in this process return it. Either map may be absent, hence the
                        // null checks.
                        Class<?> processEnv = Reflection.findClass("java.lang.ProcessEnvironment");
                        Map<String, String> theEnvironment = (Map<String, String>) Reflection.getStatic(processEnv, "theEnvironment");
                        if (theEnvironment != null)
                            theEnvironment.put("APPDATA", appdataValue);
                        Map<String, String> theCaseInsensitiveEnvironment = (Map<String, String>) Reflection.getStatic(processEnv, "theCaseInsensitiveEnvironment");
                        if (theCaseInsensitiveEnvironment != null)
                            theCaseInsensitiveEnvironment.put("APPDATA", appdataValue);
                        break;
                    }
                    case "-fromExe":
                        fromExe = true;
                        break;
                }
            }

            // Keeps the platform encoding under file.encoding.system before forcing UTF-8.
            // Resetting Charset's cached defaultCharset makes Charset.defaultCharset() return
            // UTF-8 even though it was fixed at startup.
            System.setProperty("file.encoding.system", System.getProperty("file.encoding"));
            System.setProperty("file.encoding", "UTF-8");
            Reflection.setStatic(Charset.class, "defaultCharset", StandardCharsets.UTF_8);
            System.setProperty("java.net.preferIPv4Stack", "true");
            System.setProperty("javafx.embed.singleThread", "true");
            System.setProperty("user.dir", Settings.DATA_DIR.getAbsolutePath());
            // Turns off lookup expansion in Log4j 2 messages.
            System.setProperty("log4j2.formatMsgNoLookups", "true");

            Log.info("Launcher file: " + FileUtils.launcherFile().getAbsolutePath());
            Log.info("Home dir: " + Settings.DATA_DIR.getAbsolutePath());

            // Logs the first six entries of systemInfo, one per line, so the array must hold at
            // least six.
            String[] infoJsonData = Settings.systemInfo();
            Log.info(infoJsonData[0]);
            Log.info(infoJsonData[1]);
            Log.info(infoJsonData[2]);
            Log.info(infoJsonData[3]);
            Log.info(infoJsonData[4]);
            Log.info(infoJsonData[5]);

            // The splash stays up until the main window's page is ready, when MainFrame hides it.
            Net.showSplash();
            Settings.load();
            UiSetup.setupLookAndFeel();

            // Turns false only when launcher.jar is missing from the manifest; main then returns
            // after an error dialog that exits when hidden.
            boolean callbackFilled = true;
            // Without -fromExe, an exiting error dialog is shown; with it, main just returns when
            // InstanceLock.acquire fails.
            if (!fromExe) {
                BaseDialog frame = new MessageDialog("Ошибка", "Не запускайте этот файл.<br/>пж").withActiveHeader(true);
                frame.exitOnHide = true;
                frame.fadeIn();
                return;
            } else if (!InstanceLock.acquire()) {
                return;
            }

            // A jar is compared with its manifest entry by MD5 and length, and either mismatch
            // marks an update.
            if (!FileUtils.launcherFile().isDirectory()) {
                net.dornetro.vl.update.FileEntry launcherInfo = net.dornetro.vl.update.Manifest.getEntry("launcher.jar");
                if (launcherInfo == null) {
                    if (net.dornetro.vl.update.Manifest.getLastResponse().isCloudflareBlocked()) {
                        String msg;
                        if ("https://cdn.launcher.example".contains("test"))
                            msg = "Тестовые сервера временно недоступны.<br>Попробуйте позже.";
                        else
                            msg = "Сервера VimeWorld временно недоступны.<br>Попробуйте позже.";
                        BaseDialog f = new MessageDialog("Ошибка", msg).withActiveHeader(true);
                        f.exitOnHide = true;
                        f.fadeIn();
                    } else {
                        BaseDialog f = new MessageDialog("Ошибка", "Ошибка при загрузке лаунчера. Код 37").withForumLink(true).withActiveHeader(true);
                        f.exitOnHide = true;
                        f.fadeIn();
                    }
                    callbackFilled = false;
                } else if (!Net.hashFile(FileUtils.launcherFile()).equals(launcherInfo.md5) || FileUtils.launcherFile().length() != launcherInfo.size) {
                    Log.info("Launcher update found");
                    launcherUpdateFound = true;
                }
            } else {
                runningFromDir = true;
            }
            if (!callbackFilled)
                return;
            // Updater search order: the -updater path if that file exists, then the saved
            // Settings.updaterPath if it exists, else .data/upd-agent.exe in the data directory.
            String updaterLocation = updaterPath;
            net.dornetro.vl.update.FileEntry updaterInfo = net.dornetro.vl.update.Manifest.getEntry("updater.exe");
            File updaterFile = null;
            if (updaterLocation != null && new File(updaterLocation).exists())
                updaterFile = new File(updaterLocation);
            if (updaterFile == null && Settings.updaterPath != null && new File(Settings.updaterPath).exists())
                updaterFile = new File(Settings.updaterPath);
            if (updaterFile == null)
                updaterFile = new File(Settings.DATA_DIR, ".data/upd-agent.exe");
            boolean updaterValid = false;
            String newAgentPath = updaterFile.getAbsolutePath();
            try {
                // Downloads when the manifest lists updater.exe and the file is missing or differs
                // in size or MD5. The size is tested first, so a size mismatch skips hashing. With
                // no manifest entry, the file counts as valid unchecked.
                if (updaterInfo != null && (!updaterFile.exists() || updaterFile.length() != updaterInfo.size || !Net.hashFile(updaterFile).equals(updaterInfo.md5))) {
                    Log.info("Found the new version of the updater. Downloading...");
                    try {
                        net.dornetro.vl.update.FileDownloader.download(updaterInfo, updaterFile, "Обновление обновлятора");
                        updaterValid = true;
                    } catch (Exception e) {
                        Log.warning(e, "Could not download the new version of the updater");
                    }
                } else {
                    updaterValid = true;
                }
                // Only a valid path is saved, so a failed download keeps the previously saved
                // path.
                if (updaterValid) {
                    Settings.updaterPath = newAgentPath;
                }
            } catch (Exception e) {
                Log.warning(e, "Updater check failed");
            }
            Log.info("Updater file: " + newAgentPath + (updaterValid ? " (valid)" : " (invalid)") + (updaterPath == null ? " (not used)" : ""));

            HostCheckingHandler.install();
            // On JVM exit, a logout request is sent with the bearer token when token is set and
            // savePass is false.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                if (Settings.token != null && !Settings.savePass) {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + Settings.token);
                    Net.post("https://cp.launcher.example/api/logout", "", headers);
                }
            }));
            // load runs after construction, so the window callbacks set up in the constructor are
            // in place when the page starts.
            mainFrame = new MainFrame();
            mainFrame.load("./index.html");
        } catch (Throwable e) {
            Log.severe(e, "Error in main()");
            JvmUtils.crashJvm();
        }
    }

    public static void reportCE() {
        JvmUtils.startDaemon(() -> {
            if (Settings.session.isEmpty())
                return;

        });
    }
}
