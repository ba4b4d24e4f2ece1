/*
 * Serves one file on disk as a class resource: its URL is the one passed in, its code source URL
 * is the owning FileUrlLoader's base URL, and its bytes come from a new FileInputStream on each
 * call, which the caller has to close.
 */
package net.dornetro.vl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The ClassResource of one file found by a FileUrlLoader.
 */
final class FileResource extends ClassResource {
    private final FileUrlLoader loader;
    private final URL url;
    private final File file;

    FileResource(FileUrlLoader loader, String name, URL url, File file) {
        this.loader = loader;
        this.url = url;
        this.file = file;
    }

    @Override
    public final URL codeSourceUrl() {
        return this.loader.baseUrl();
    }

    @Override
    public final int length() {
        return (int) this.file.length();
    }

    @Override
    public final InputStream openInputStream() throws IOException {
        return new FileInputStream(this.file);
    }

    @Override
    public final URL url() {
        return this.url;
    }
}
