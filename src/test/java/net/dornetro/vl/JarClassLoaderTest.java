/*
 * Builds a jar and a folder in a temporary directory, each holding a class copied from the test
 * classpath plus resources. It then checks that JarClassLoader defines classes itself from both
 * sources, lists a resource from both in URL order, and releases the jar on close.
 */
package net.dornetro.vl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JarClassLoaderTest {

    private static byte[] classBytes(String name) throws Exception {
        try (InputStream in = JarClassLoaderTest.class.getResourceAsStream(name + ".class")) {
            return in.readAllBytes();
        }
    }

    @Test
    void findsClassesAndResourcesInJarAndFolderAndReleasesThemOnClose(@TempDir Path tmp) throws Exception {
        Path jar = tmp.resolve("a.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            // The jar gets DragMode and the folder gets DragModeCases, so both sources must be
            // searched. r.txt sits in both, and only.txt only in the folder.
            out.putNextEntry(new JarEntry("net/dornetro/vl/DragMode.class"));
            out.write(classBytes("DragMode"));
            out.putNextEntry(new JarEntry("r.txt"));
            out.write("jar".getBytes());
        }
        Path dir = Files.createDirectories(tmp.resolve("dir/net/dornetro/vl"));
        Files.write(dir.resolve("DragModeCases.class"), classBytes("DragModeCases"));
        Files.writeString(tmp.resolve("dir/r.txt"), "dir");
        Files.writeString(tmp.resolve("dir/only.txt"), "dir");

        JarClassLoader loader = new JarClassLoader(new URL[] {jar.toUri().toURL(), tmp.resolve("dir").toUri().toURL()}, null);
        Class<?> fromJar = loader.loadClass("net.dornetro.vl.DragMode");
        Class<?> fromDir = loader.loadClass("net.dornetro.vl.DragModeCases");
        assertSame(loader, fromJar.getClassLoader());
        assertSame(loader, fromDir.getClassLoader());
        // The loader defines its own copy of the class, distinct from the one already loaded by
        // the test classpath.
        assertNotSame(DragMode.class, fromJar);
        assertThrows(ClassNotFoundException.class, () -> loader.loadClass("net.dornetro.vl.Missing"));

        assertTrue(loader.getResource("only.txt").toString().startsWith("file:"));
        assertNull(loader.getResource("missing.txt"));
        List<URL> all = Collections.list(loader.getResources("r.txt"));
        assertEquals(2, all.size());
        // The jar comes first in the URL array, so its r.txt is listed first, and
        // getResourceAsStream reads the jar's copy ('j').
        assertTrue(all.get(0).toString().startsWith("jar:"));
        InputStream in = loader.getResourceAsStream("r.txt");
        assertEquals('j', in.read());

        loader.close();
        // After close, the open stream fails, lookups return null, and the jar file can be
        // deleted.
        assertThrows(IOException.class, in::read);
        assertNull(loader.getResource("only.txt"));
        Files.delete(jar);
    }
}
