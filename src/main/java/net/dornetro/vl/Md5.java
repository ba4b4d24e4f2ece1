/*
 * Computes MD5 digests: hashFile streams a file through an Md5 in 64 KiB chunks and returns the
 * 16-byte digest, and toHex renders such a digest as lowercase hex.
 */
package net.dornetro.vl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.xml.bind.DatatypeConverter;

import lombok.SneakyThrows;

final class Md5 {
    private final MessageDigest digest;

    @SneakyThrows
    Md5() {
        digest = MessageDigest.getInstance("MD5");
    }

    void update(byte[] data, int off, int len) {
        digest.update(data, off, len);
    }

    byte[] digest() {
        return digest.digest();
    }

    static String toHex(byte[] hash) {
        return DatatypeConverter.printHexBinary(hash).toLowerCase();
    }

    static byte[] hashFile(File file) throws IOException {
        Md5 md5 = new Md5();
        byte[] buf = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(file)) {
            int read;
            // Only the bytes actually read are fed in, because the last read may fill just part of
            // the buffer.
            while ((read = in.read(buf)) != -1)
                md5.update(buf, 0, read);
        }
        return md5.digest();
    }
}
