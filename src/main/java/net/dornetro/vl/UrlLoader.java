/*
 * Resolves resource names against a base URL by opening a URL connection for each lookup.
 * findResource keeps only the connection's URL. getResource wraps the live connection in a
 * ClassResource that takes its stream, length and URL from that connection and reports base as its
 * code source. When a lookup goes through a jar: URL, the first JarFile seen is recorded so that
 * close can release it.
 */
package net.dornetro.vl;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.jar.JarFile;

import sun.net.www.ParseUtil;

/**
 * Finds resources under a base URL through URL connections. The jar file of a jar: base is kept
 * so that close can release it.
 */
class UrlLoader implements Closeable {
    private final URL base;
    private JarFile jarFile;

    UrlLoader(URL base) {
        this.base = base;
    }

    final URL baseUrl() {
        return this.base;
    }

    URL findResource(String name, boolean check) {
        URLConnection connection = connect(name, check);
        return connection != null ? connection.getURL() : null;
    }

    ClassResource getResource(String name, boolean check) {
        URLConnection connection = connect(name, check);
        if (connection == null) {
            return null;
        }
        return new ClassResource() {
            @Override
            public URL codeSourceUrl() {
                return base;
            }

            @Override
            public int length() {
                return connection.getContentLength();
            }

            @Override
            public InputStream openInputStream() throws IOException {
                return connection.getInputStream();
            }

            @Override
            public URL url() {
                return connection.getURL();
            }
        };
    }

    /**
     * Returns null when the name is not found or on any exception.
     */
    private URLConnection connect(String name, boolean check) {
        try {
            // The name is path-encoded before resolving, so characters such as spaces become
            // escapes. Resolution is relative, so a base without a trailing slash has its last
            // segment replaced.
            URL url = new URL(this.base, ParseUtil.encodePath(name, false));
            // With check set, the permission check runs before any connection opens. Whatever it
            // throws is caught below and becomes null.
            if (check) {
                ClassPath.checkPermission(url);
            }
            URLConnection connection = url.openConnection();
            // Connecting here makes a missing file or jar entry fail during the lookup rather than
            // on the first read.
            connection.connect();
            if (connection instanceof JarURLConnection) {
                // Only the first jar file is kept, under the same lock close takes, so concurrent
                // lookups cannot replace it.
                synchronized (this) {
                    if (this.jarFile == null) {
                        this.jarFile = ((JarURLConnection) connection).getJarFile();
                    }
                }
            }
            return connection;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public synchronized void close() throws IOException {
        if (this.jarFile != null) {
            this.jarFile.close();
        }
    }
}
