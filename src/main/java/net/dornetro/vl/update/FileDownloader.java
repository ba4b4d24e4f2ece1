/*
 * Downloads one manifest file entry into a local file while showing a small progress window.
 * download switches to the entry's deflated variant when one exists, follows up to two HTTP
 * redirects by hand, then streams the body into the file, inflating it when the entry is DEFLATED.
 * Progress snapshots go to the Swing event thread at most every 50 ms. The finally block releases
 * the connection, the inflater and the window whether or not the download failed.
 */
package net.dornetro.vl.update;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.swing.SwingUtilities;

import lombok.SneakyThrows;

import net.dornetro.vl.Log;

public final class FileDownloader {
    /**
     * Shared palette: GradientPanel and ProgressBar paint with these two blues.
     */
    static final Color BLUE_LIGHT = new Color(68, 163, 226);
    static final Color BLUE_DARK  = new Color(59, 143, 199);
    
    @SneakyThrows
    public static void download(FileEntry entry, File file, String title) {
        // Создаем прогресс бар
        UpdaterWindow progress = new UpdaterWindow(title);
        
        HttpURLConnection con = null;
        Inflater inflater = null;
        try {
            // Если файла не существует создаем его
            if (!file.exists()) {
                // Missing parent directories are made first so that createNewFile can succeed.
                if (file.getParentFile() != null && !file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            }
            
            // From here on, entry is the deflated variant when the manifest offered one, so the
            // URL, the compression check and the error message all come from it.
            entry = entry.resolveVersion();
            
            Log.info("Downloading: " + entry.url + " to " + file);
            
            URL url = new URL(entry.url);
            
            // At most three requests are made. A 301 or 302 resolves the Location header against
            // the current URL and retries. Any other status leaves con open for reading below.
            for (int i = 0; i < 3; i++) {
                con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(10000);
                con.setRequestProperty("Accept-Charset", "UTF-8");
                con.setRequestProperty("User-Agent", "VimeWorld Launcher");
                switch (con.getResponseCode()) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                        url = new URL(url, con.getHeaderField("Location"));
                        con.disconnect();
                        continue;
                }
                break;
            }
            
            // Opening FileOutputStream truncates the file, so a failed download leaves it partly
            // written rather than holding its old contents.
            try (FileOutputStream out = new FileOutputStream(file)) {
                InputStream in = con.getInputStream();
                
                if (entry.compression == Compression.DEFLATED)
                    in = new InflaterInputStream(in, inflater = new Inflater(), 1024 << 6);
                
                // 64 KiB buffer, the same size given to the InflaterInputStream.
                byte[] buff = new byte[1024 << 6];
                long lastProgressUpdate = 0;
                // Content length counts bytes sent over the wire, while downloaded counts bytes
                // after inflation, so for DEFLATED entries downloaded can pass size. It is -1 when
                // the server sends no length.
                long size = con.getContentLengthLong();
                long downloaded = 0;
                int len;
                while ((len = in.read(buff)) != -1) {
                    out.write(buff, 0, len);
                    downloaded += len;
                    long now = System.currentTimeMillis();
                    // Throttles UI work to at most one ProgressUpdate per 50 ms. Each update
                    // carries its own copy of the counters, so later reads do not change it.
                    if (now - lastProgressUpdate > 50) {
                        lastProgressUpdate = now;
                        SwingUtilities.invokeLater(new ProgressUpdate(progress, downloaded, size));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a bad redirect or a response error, is rethrown with the URL
            // and target path attached and the cause kept.
            throw new Exception("Could not load file from " + entry.url + " to " + file, e);
        } finally {
            if (con != null)
                con.disconnect();
            if (inflater != null)
                inflater.end();
            // Удаляем прогесс бар
            progress.setVisible(false);
            progress.dispose();
        }
    }
}
