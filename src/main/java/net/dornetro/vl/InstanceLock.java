/*
 * Allows one launcher per Settings.DATA_DIR unless a multiwindow.txt there has a matching SHA-256
 * digest. acquire first takes an exclusive file lock, then binds a loopback server socket; if
 * either step fails, an error dialog is shown and acquire returns false. A daemon thread accepts
 * connections while running is true. A shutdown hook clears running, releases the lock, deletes
 * the lock file and closes the socket. The thread and the hook both read the static fields that
 * acquire fills.
 */
package net.dornetro.vl;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.bind.DatatypeConverter;

/**
 * Keeps one launcher running per directory Settings.DATA_DIR by holding both a file lock and the
 * loopback port 47532.
 */
public final class InstanceLock {
    private static File lockFile;
    private static FileLock lock;
    private static ServerSocket serverSocket;
    private static final AtomicBoolean running = new AtomicBoolean(false);

    public static boolean acquire() {
        File multi = new File(Settings.DATA_DIR, "multiwindow.txt");
        if (multi.exists()) {
            try {
                byte[] file = Files.readAllBytes(multi.toPath());
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                // printHexBinary yields uppercase hex, so the comparison below is against
                // uppercase digits.
                String sha256 = DatatypeConverter.printHexBinary(digest.digest(file));
                // A match returns true at once, so this process sets up no lock, socket, thread or
                // shutdown hook.
                if (sha256.equals("759F92610359B4B4CFE68F874902894C0D57D44CEEE3F36B1C27091239762CF8")) {
                    Log.info("Multiwindow allowed");
                    return true;
                }
            } catch (Exception e) {
                // Read or digest failures are only logged, and acquire falls through to normal
                // locking.
                Log.warning(e);
            }
        }
        lockFile = new File(Settings.DATA_DIR, "lock");
        boolean alreadyLocked;
        try {
            // The file is left open because the lock depends on its channel; the hook closes it
            // later through lock.acquiredBy().
            RandomAccessFile file = new RandomAccessFile(lockFile, "rw");
            FileChannel c = file.getChannel();
            // tryLock gives null when another process holds the lock; an IOException counts the
            // same way, as already locked.
            lock = c.tryLock();
            alreadyLocked = lock == null;
        } catch (IOException ex) {
            alreadyLocked = true;
        }
        if (alreadyLocked) {
            BaseDialog dlg = new MessageDialog("Ошибка", "Одна копия лаунчера уже запущена (1)").withActiveHeader(true);
            dlg.exitOnHide = true;
            dlg.fadeIn();
            return false;
        }
    
        try {
            // Binding fails if port 47532 is already taken on the loopback address, which leads to
            // the "(2)" dialog below.
            serverSocket = new ServerSocket(47532, 50, InetAddress.getLoopbackAddress());
            running.set(true);
            
            Thread t = new Thread(() -> {
                while (running.get()) {
                    try {
                        // Each connection is closed immediately; nothing is read or written.
                        serverSocket.accept().close();
                    } catch (IOException ex) {
                        Log.severe(ex);
                        // Other IOExceptions are logged and accepting continues. A closed socket
                        // ends the loop. If running is still true, the shutdown hook did not do
                        // the close, so an error dialog is shown and fadeOut is passed 10000.
                        if (serverSocket.isClosed() || "socket closed".equals(ex.getMessage())) {
                            if (running.get()) {
                                BaseDialog dlg =
                                    new MessageDialog(
                                        "Ошибка",
                                        "Кто-то что-то сотворил. Безопасность нарушена."
                                    ).withActiveHeader(true);
                                dlg.exitOnHide = true;
                                dlg.fadeIn();
                                dlg.fadeOut(10000L);
                            }
                            break;
                        }
                    }
                }
            }, "Lock validator");
            t.setDaemon(true);
            t.start();
        } catch (Exception ex) {
            BaseDialog dlg = new MessageDialog("Ошибка", "Одна копия лаунчера уже запущена (2)").withActiveHeader(true);
            dlg.exitOnHide = true;
            dlg.fadeIn();
            return false;
        }
        
        // running is cleared before the socket is closed, so the accept loop's resulting exception
        // ends it without a dialog.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            Log.info("---- Goodbye");
            try {
                lock.release();
                lock.acquiredBy().close();
            } catch (IOException ex) {
            }
            lockFile.delete();
            try {
                running.set(false);
                serverSocket.close();
            } catch (IOException ex) {
            }
        }));
        return true;
    }
}
