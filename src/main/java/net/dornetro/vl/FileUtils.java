package net.dornetro.vl;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lombok.SneakyThrows;

public final class FileUtils {

    /**
     * The launcher's own jar, or its classes folder when it runs from one.
     */
    @SneakyThrows
    public static File launcherFile() {
        return new File(FileUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    /**
     * Unpacks zip into dir and keeps the zip.
     */
    @SneakyThrows
    public static void unzip(File zip, File dir) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                makeParentDirs(file);
                try (InputStream in = zipFile.getInputStream(entry)) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Unpacks zip into dir and deletes the zip.
     */
    public static void unzipAndDelete(File zip, File dir) {
        unzip(zip, dir);
        zip.delete();
    }

    public static void makeParentDirs(File file) {
        File parent = file.getParentFile();
        if (parent != null)
            parent.mkdirs();
    }

    /**
     * Every file below dir whose extension is one of extensions.
     */
    public static List<FoundFile> findFiles(File dir, List<String> extensions) {
        List<FoundFile> found = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null)
            for (File child : children) {
                String name = child.getName();
                if (child.isDirectory())
                    found.addAll(findFiles(child, extensions));
                else if (extensions.contains(name.substring(name.lastIndexOf('.') + 1)))
                    found.add(new FoundFile(child));
            }
        return found;
    }
}
