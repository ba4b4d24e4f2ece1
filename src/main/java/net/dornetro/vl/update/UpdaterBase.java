/*
 * Checks a server's client files against a downloaded manifest, fetches whatever differs, then
 * unpacks the archives, prunes stray files and launches the game. start runs the work on a pool of
 * four daemon threads: fetchFileList turns the manifest into LocalFile entries, the check loop
 * compares each status with the manifest md5 and marks mismatches through queueDownload, and
 * downloadAll fetches the marked entries in parallel. finish runs once, either straight from the
 * check when nothing changed or from the last download task to succeed. keptFiles and the byte
 * counters are shared by worker threads, and subclasses learn of progress, status, errors and
 * completion only through the four abstract callbacks.
 */
package net.dornetro.vl.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import net.dornetro.vl.GameLauncher;
import com.google.gson.JsonElement;
import net.dornetro.vl.UiSetup;
import net.dornetro.vl.FoundFile;
import net.dornetro.vl.Log;
import net.dornetro.vl.Settings;
import net.dornetro.vl.Net;
import net.dornetro.vl.Server;
import com.google.gson.JsonObject;

@SuppressWarnings("StatementWithEmptyBody")
public abstract class UpdaterBase {
    /**
     * Settings files that are left alone once they exist locally with an "unchecked" status, so
     * the player's own settings are not replaced.
     */
    private static final Set<String> OPTION_FILES = new HashSet<>(Arrays.asList(
        "options.txt",
        "optionsof.txt",
        "optionsshaders.txt",
        "options-pvp.txt"
    ));
    /**
     * gameDir is the server's own directory; versionDir sits under Settings.DATA_DIR and holds
     * assets.zip and shaderpacks.zip for the version folder, so servers with the same folder share
     * it.
     */
    private final File gameDir;
    private Server server;
    private final File versionDir;
    
    /**
     * totalMb is summed by queueDownload during the check, and downloadedMb is raised by download
     * threads under the instance lock; both are in units of 1024*1024 bytes.
     */
    private float totalMb;
    float downloadedMb;
    float speedMb;
    /**
     * The scheduler drives the speed and progress tickers, while the executor runs the check and
     * every download.
     */
    private ScheduledExecutorService scheduler;
    private ExecutorService executor;
    
    /**
     * Файлы, которые нельзя удалять
     */
    private final Set<File> keptFiles = Collections.newSetFromMap(new ConcurrentHashMap<>());
    
    public UpdaterBase(Server server) {
        this.server = server;
        this.gameDir = server.dir();
        this.versionDir = new File(Settings.DATA_DIR, server.version.folder);
    }
    
    public final void start() {
        Log.info("Starting updater with " + 4 + " threads");
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Daemon threads, so pending checks or downloads do not keep the JVM alive on their own.
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        
        // The check holds one of the four pool threads, and the download tasks queued later share
        // the same pool.
        executor.execute(() -> {
            try {
                List<LocalFile> files = fetchFileList();
                // A null list means fetchFileList has already called onError, so only the threads
                // need stopping.
                if (files == null) {
                    shutdown();
                    return;
                }
                // Starts at -1 so the first increment in the loop yields index 0.
                int index = -1;
                
                List<LocalFile> additionalQueue = new ArrayList<>();
                
                for (LocalFile file : files) {
                    index++;
                    
                    String name = file.file.getName();
                    
                    // Checking fills 3 to 10 percent; with 20 files, index 5 gives 3 + 7 * 5 / 20
                    // = 4.75.
                    setProgress(3 + 7 * index / (float) files.size(),
                        "Проверка файлов: " + file.file.getParentFile().getName() + "/" + name);
                    
                    // A null contents means a plain file; otherwise the entry is an archive whose
                    // contents live in a sibling directory named up to the first dot, e.g.
                    // "assets.zip" becomes "assets".
                    if (file.entry.contents == null) {
                        // Added before any comparison, so an up-to-date plain file is also
                        // protected from removeUnlisted and the glob removals.
                        keptFiles.add(file.file);
                        // A missing "unchecked" file keeps the marker, which normally differs from
                        // md5 and so gets downloaded.
                        if (file.status.equals("unchecked") && file.file.exists()) {
                            // The status becomes the real hash of the local file, which the md5
                            // comparison below then judges.
                            file.status = Net.hashFile(file.file);
                            if (OPTION_FILES.contains(name)) {
                                // Уже существующие файлы настроек не перезаписываем
                                continue;
                            }
                        }
                        // Any status other than the manifest md5, whether a hash, a saved token or
                        // the marker, causes a download.
                        if (!file.status.equals(file.entry.md5))
                            queueDownload(file);
                    } else {
                        File dir = new File(file.file.getParentFile(),
                            file.file.getName().split("\\.")[0]);
                        for (FileEntry dirFile : file.entry.contents) {
                            // resolveInside throws for an entry path that leaves dir, which aborts
                            // the whole check through the outer catch.
                            keptFiles.add(resolveInside(dir, dirFile.path));
                        }
                        
                        // With no unpacked directory there is nothing to hash, so the whole
                        // archive is fetched.
                        if (!dir.exists()) {
                            queueDownload(file);
                            continue;
                        }
                        
                        // missed sums the manifest sizes of mismatched entries, so it can be
                        // compared with the archive's own size below.
                        int missed = 0;
                        List<LocalFile> missing = new ArrayList<>();
                        for (FileEntry dirFile : file.entry.contents) {
                            File subFile = resolveInside(dir, dirFile.path);
                            setProgress(3 + 7 * index / (float) files.size(),
                                "Проверка файлов: " + subFile.getParentFile().getName() + "/" + subFile.getName());
                            String actualHash = Net.hashFile(subFile);
                            if (!actualHash.equals(dirFile.md5)) {
                                missed += dirFile.size;
                                LocalFile nfile = new LocalFile(dirFile, subFile);
                                // The local hash is kept as the status so the download log shows
                                // what was found.
                                nfile.status = actualHash;
                                missing.add(nfile);
                            }
                        }
                        
                        if (!missing.isEmpty()) {
                            // The whole archive is fetched again when the summed size of
                            // mismatched entries exceeds the archive's own size, or at least 75%
                            // of entries mismatch, e.g. 3 of 4 entries gives 0.75.
                            if (missed > file.entry.size ||
                                ((float) missing.size() / file.entry.contents.size()) >= 0.75f) {
                                queueDownload(file);
                            } else {
                                // Partial entries are gathered separately and appended after the
                                // loop, because adding to files while iterating it would throw
                                // ConcurrentModificationException.
                                additionalQueue.addAll(missing);
                                for (LocalFile nfile : missing)
                                    queueDownload(nfile);
                            }
                        }
                    }
                }
                if (!additionalQueue.isEmpty())
                    files.addAll(additionalQueue);
                // downloadAll runs on this same pool thread, right after the check.
                downloadAll(files);
                
            } catch (Throwable ex) {
                // Any failure in the check or in download setup, including a rejected entry path,
                // is logged and reported through onError.
                Log.severe(ex, "Update error");
                onError("Неведомая фигня..." +
                    (ex.getMessage() != null ? "<br>" + ex.getMessage() : "") +
                    "<br>Дополнительная информация в логах лаунчера<br><i>%AppData%/.vimeworld/.logs/launcher-0.log</i>");
            }
        });
    }
    
    /**
     * shutdownNow interrupts running tasks; it is called after an error and at the very end of
     * finish.
     */
    private void shutdown() {
        executor.shutdownNow();
        scheduler.shutdownNow();
    }
    
    /**
     * For dir "/g/assets", the name "../x" normalizes to "/g/x", which does not start with the
     * base, so an IOException is thrown; Path.startsWith compares whole name elements, so
     * "/g/assetsX" also fails.
     */
    private static File resolveInside(File dir, String name) throws IOException {
        File target = new File(dir, name);
        Path base = dir.toPath().toAbsolutePath().normalize();
        if (!target.toPath().toAbsolutePath().normalize().startsWith(base))
            throw new IOException("Invalid file name: " + name);
        return target;
    }
    
    /**
     * Sends the raw value to onProgress and the status text, with the percentage in brackets
     * appended, to onStatus.
     */
    private void setProgress(float progress, String status) {
        onProgress(progress);
        onStatus(status + " [" + net.dornetro.vl.JvmUtils.formatFloat(progress, 1) + "%]");
    }
    
    /**
     * Получение списка файлов клиента с сервера
     */
    private List<LocalFile> fetchFileList() {
        // Fetching and parsing the manifest fill 1 to 2 percent.
        setProgress(1, "Получение списка файлов");
        
        net.dornetro.vl.Response response = Manifest.getClientResponse(server.client);
        if (!response.isSuccess()) {
            if (response.isCloudflareBlocked())
                onError("Сервер обновлений временно недоступен, попробуйте позже");
            else
                onError("Невозможно подключиться к серверу обновлений");
            return null;
        }
        
        JsonElement json;
        
        try {
            // A body that cannot be parsed is logged along with the full response and reported;
            // null then ends the update.
            json = net.dornetro.vl.Response.parse(response.body);
        } catch (Exception ex) {
            Log.severe(ex, "Update error. Server response: " + response);
            onError("Неведомая фигня..." +
                (ex.getMessage() != null ? "<br>" + ex.getMessage() : "") +
                "<br>Дополнительная информация в логах лаунчера<br><i>%AppData%/.vimeworld/.logs/launcher-0.log</i>");
            return null;
        }
        
        // A JsonObject response carries error.message; it is shown and null is returned, which ends
        // the update.
        if (json instanceof JsonObject) {
            onError(json.getAsJsonObject()
                .getAsJsonObject("error")
                .get("message")
                .getAsString()
            );
        } else {
            setProgress(2, "Анализ ответа");
            List<LocalFile> files = new ArrayList<>();
            
            // Each array element becomes one LocalFile; the switch then adjusts the status or path
            // for a few special names.
            for (JsonElement e : json.getAsJsonArray()) {
                LocalFile file = new LocalFile(e.getAsJsonObject());
                // "shaders.jar" is moved into mods and then falls through, so both shader entries
                // are dropped when Settings.shaders is false.
                switch (file.file.getName()) {
                    case "assets.zip":
                        // When the unpacked assets exist, the md5 recorded at the last unpack
                        // serves as the status, so the zip is not hashed; otherwise the zip
                        // itself, if present, is hashed.
                        if (new File(versionDir, "assets").exists())
                            file.status = server.version.assetsMd5; // trick for exclude calc sha1
                        else
                            file.status = Net.hashFile(file.file);
                        break;
                    case "client.zip":
                        // The client status is a token that finish stores as the hash of
                        // client.zip before unpacking it; a missing game directory clears that
                        // token.
                        if (!gameDir.exists()) {
                            Settings.putClientToken(server.client,
                                "");
                        }
                        file.status = Settings.getClientToken(server.client);
                        break;
                    case "shaders.jar":
                        // The shader jar is redirected into the game's mods folder, whatever path
                        // the manifest gave.
                        file.file = new File(gameDir, "mods" + File.separator + "shaders.jar");
                    case "shaderpacks.zip":
                        if (!Settings.shaders) {
                            continue;
                        }
                }
                files.add(file);
            }
            return files;
        }
        return null;
    }
    
    /**
     * Deletes the current copy first, so a mismatched file is never left in place, then adds the
     * size of the version to be fetched: 5,242,880 bytes adds 5.0 to totalMb.
     */
    private void queueDownload(LocalFile file) {
        net.dornetro.vl.FileUtils.delete(file.file);
        totalMb += file.entry.resolveVersion().size / (1024.0f * 1024.0f);
        file.changed = true;
    }
    
    private void downloadAll(List<LocalFile> files) {
        // Ordered by url ascending, then by size descending.
        files.sort((f1, f2) -> {
            int result = f1.entry.url.compareTo(f2.entry.url);
            if (result == 0) {
                return f2.entry.size - f1.entry.size;
            }
            return result;
        });
        
        // active counts queued tasks; each successful task decrements it, and the task that brings
        // it to zero stops the tickers and calls finish.
        AtomicInteger active = new AtomicInteger();
        List<Runnable> tasks = new ArrayList<>();
        
        // Only entries marked changed get a task, but the full list still goes to finish and to
        // the launch.
        for (LocalFile file : files)
            if (file.changed) {
                active.incrementAndGet();
                tasks.add(() -> {
                    try {
                        HttpURLConnection connection = null;
                        FileOutputStream fos = null;
                        Inflater inflater = null;
                        try {
                            FileEntry part = file.entry.resolveVersion();
                            Log.info("Downloading: " + part.url + " [" + part.md5 + "] to " + file.file + " [" + file.status + "]");
                            net.dornetro.vl.FileUtils.makeParentDirs(file.file);
                            
                            URL url = new URL(part.url);
                            
                            // Up to three requests: a 301 or 302 resolves Location against the
                            // current URL, disconnects and tries again, while any other response
                            // code leaves the loop with that connection.
                            for (int i = 0; i < 3; i++) {
                                connection = (HttpURLConnection) url.openConnection();
                                connection.setConnectTimeout(10_000);
                                connection.setRequestProperty("Accept-Charset", "UTF-8");
                                connection.setRequestProperty("User-Agent", "VimeWorld Launcher");
                                switch (connection.getResponseCode()) {
                                    case 301:
                                    case 302:
                                        url = new URL(url, connection.getHeaderField("Location"));
                                        connection.disconnect();
                                        continue;
                                }
                                break;
                            }
                            
                            // Opening the stream creates or truncates the target file before any
                            // bytes arrive.
                            fos = new FileOutputStream(file.file);
                            InputStream is = connection.getInputStream();
                            
                            // Parts of type Compression.DEFLATED are inflated while streaming, so the bytes
                            // counted and written are the inflated ones.
                            if (part.compression == Compression.DEFLATED)
                                is = new InflaterInputStream(is, inflater = new Inflater(), 64 * 1024);
                            
                            byte[] buf = new byte[64 * 1024];
                            int read;
                            while ((read = is.read(buf)) > 0) {
                                // Locked on the updater so additions from parallel workers are not
                                // lost.
                                synchronized (this) {
                                    downloadedMb += read / (1024.0f * 1024.0f);
                                }
                                fos.write(buf, 0, read);
                            }
                            // Set only after the whole body has been written, so a failed download
                            // never records md5.
                            file.status = part.md5;
                        } catch (IOException e) {
                            // Rethrown so the outer catch reports the error and stops the updater.
                            Log.severe(e, "FileInfo: " + file);
                            throw e;
                        } finally {
                            // Runs on success and on failure: the connection is released, the
                            // inflater's native memory freed and the file stream closed.
                            if (connection != null)
                                connection.disconnect();
                            if (inflater != null)
                                inflater.end();
                            try {
                                if (fos != null)
                                    fos.close();
                            } catch (Exception ignore) {
                            }
                        }
                        
                        // A downloaded archive is unpacked into its sibling directory named up to
                        // the first dot, then deleted.
                        if (file.entry.contents != null) {
                            Log.info("Extracting " + file.entry.path);
                            net.dornetro.vl.FileUtils.unzipAndDelete(file.file, new File(file.file.getParentFile(),
                                file.file.getName().split("\\.")[0]));
                        }
                    } catch (Exception ex) {
                        Log.severe(ex,
                            "Ошибка при загрузке файлов");
                        // This socket error text gets its own message asking the user to turn off
                        // the antivirus.
                        if (ex.getMessage() != null && ex.getMessage().contains("Permission denied: recv failed")) {
                            onError("Ошибка при загрузке файлов<br>" +
                                "Отключите антивирус и попробуйте еще раз.");
                        } else {
                            onError("Ошибка при загрузке файлов<br>" + ex.getMessage());
                        }
                        // Stops all other downloads; active never reaches zero, so finish does not
                        // run after a failure.
                        shutdown();
                        return;
                    }
                    
                    if (active.decrementAndGet() == 0) {
                        scheduler.shutdownNow();
                        finish(files);
                    }
                });
            }
        
        // Nothing changed, so finish runs at once on the check thread and no tickers are started.
        if (tasks.isEmpty()) {
            // не пришлось ничего качать, сразу завершаем процесс
            finish(files);
            return;
        }
        
        // Вычисление скорости загрузки
        scheduler.scheduleAtFixedRate(new SpeedUpdater(this, 250),
            99, 250, TimeUnit.MILLISECONDS);
        
        // Formatted once, because totalMb is fixed by the time downloads start.
        String total = net.dornetro.vl.JvmUtils.formatFloat(totalMb, 1) + " МБ";
        scheduler.scheduleAtFixedRate(() -> {
                String downloaded = net.dornetro.vl.JvmUtils.formatFloat(downloadedMb, 1) + " МБ";
                String speedStr = net.dornetro.vl.JvmUtils.formatFloat(speedMb, 1) + " МБ/c";
                // Downloads fill 10 to 97 percent: 25 of 50 MB gives 10 + 87 * 0.5 = 53.5.
                setProgress(10 + 87 * (downloadedMb / totalMb), "Загрузка: " + downloaded + " из " + total + " (" + speedStr + ")");
            },
            0, 100, TimeUnit.MILLISECONDS);
        
        // Tasks are submitted only after both tickers are scheduled.
        tasks.forEach(executor::execute);
    }
    
    private void finish(List<LocalFile> files) {
        setProgress(97, "Распаковка файлов клиента");
        File launcherJson = new File(gameDir, "launcher.json");
        // launcher.json is optional; a bad one is logged and the rest of finish still runs.
        if (launcherJson.exists()) {
            try {
                JsonObject vlConfig = net.dornetro.vl.Response.parse(new FileReader(launcherJson)).getAsJsonObject();
                applyGlobRemovals(new UiSetup(vlConfig));
            } catch (Exception ex) {
                Log.severe(ex, "Launcher config");
            }
        }
        
        File clientZip = new File(gameDir, "client.zip");
        // client.zip exists only after a fresh download, since unpacking deletes it; its hash
        // becomes the token compared on the next check.
        if (clientZip.exists()) {
            Settings.putClientToken(server.client,
                Net.hashFile(clientZip));
            net.dornetro.vl.FileUtils.unzipAndDelete(clientZip, gameDir);
        }
        
        if (Settings.shaders) {
            File shaderpacks = new File(gameDir, "shaderpacks");
            File shaderpacksZip = new File(versionDir, "shaderpacks.zip");
            File[] packs;
            // Shader packs are unpacked only when the folder is missing or listed as empty; the
            // zip is kept, since unzip, unlike unzipAndDelete, is used here.
            if (shaderpacksZip.exists()
                && (!shaderpacks.exists() || (packs = shaderpacks.listFiles()) != null && packs.length == 0)) {
                net.dornetro.vl.FileUtils.unzip(shaderpacksZip, shaderpacks);
            }
        }
        
        setProgress(98, "Распаковка ресурсов игры");
        File assetsZip = new File(versionDir, "assets.zip");
        // Present only after a fresh download; the old assets folder is removed first, and the
        // zip's hash is recorded as assetsMd5 for the next check.
        if (assetsZip.exists()) {
            net.dornetro.vl.FileUtils.delete(new File(versionDir, "assets"));
            server.version.assetsMd5 = Net.hashFile(assetsZip);
            net.dornetro.vl.FileUtils.unzipAndDelete(assetsZip, assetsZip.getParentFile());
        }
        
        // Persists the client token and assetsMd5 set above.
        Settings.save();
        
        setProgress(100, "Проверка файлов");
        // Pruning happens after all unpacking and before the game starts.
        removeUnlisted();
        GameLauncher.launch(server, files);
        onFinished();
        shutdown();
    }
    
    /**
     * Each glob is matched against paths relative to gameDir; kept files never match. When
     * glob.dry is true a match is only logged, not passed to the removal call.
     */
    private void applyGlobRemovals(UiSetup vlConfig) throws IOException {
        // Entries of updates that are not SyncRule are skipped.
        for (Object o : vlConfig.updates) {
            if (o instanceof SyncRule) {
                SyncRule glob = (SyncRule) o;
                
                Path base = gameDir.toPath();
                // try-with-resources closes the directory walk; the walk also yields the base
                // itself, which relativizes to an empty path.
                try (Stream<Path> stream = Files.walk(base)) {
                    // Compiled once per rule and matched against paths relative to the game
                    // directory.
                    PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + glob.glob);
                    stream
                        .filter(path -> {
                            if (keptFiles.contains(path.toFile()))
                                return false;
                            return matcher.matches(base.relativize(path));
                        })
                        .forEach(path -> {
                            // Logged as removed even in dry mode, where the file stays.
                            Log.info("[GlobRemove] Removed " + path);
                            if (!glob.dry)
                                net.dornetro.vl.FileUtils.delete(path.toFile());
                        });
                }
            }
        }
    }
    
    /**
     * Deletes every jar or zip under the server directory whose immediate parent is not one of
     * these pack folders and which is not in keptFiles: an unlisted mods/foo.jar goes,
     * resourcepacks/x.zip stays.
     */
    private void removeUnlisted() {
        Set<String> keepDirs = new HashSet<>(Arrays.asList(
            "shaderpacks",
            "resourcepacks",
            "texturepacks"
        ));
        
        for (FoundFile path : net.dornetro.vl.FileUtils.findFiles(server.dir(), Arrays.asList("jar", "zip"))) {
            if (!keepDirs.contains(path.file.getParentFile().getName())
                && !keptFiles.contains(path.file)) {
                net.dornetro.vl.FileUtils.delete(path.file);
            }
        }
    }
    
    /**
     * onProgress receives values from 1 to 100 and, like the other callbacks, is called from
     * executor or scheduler threads.
     */
    protected abstract void onProgress(float progress);
    
    protected abstract void onStatus(String status);
    
    protected abstract void onError(String error);
    
    protected abstract void onFinished();
}
