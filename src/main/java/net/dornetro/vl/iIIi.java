package net.dornetro.vl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.xml.bind.DatatypeConverter;

import lombok.SneakyThrows;

final class iIIi {
    private final MessageDigest digest;

    @SneakyThrows
    iIIi() {
        digest = MessageDigest.getInstance("MD5");
    }

    void ___4(byte[] data, int off, int len) {
        digest.update(data, off, len);
    }

    byte[] ___10() {
        return digest.digest();
    }

    static String ___11(byte[] hash) {
        return DatatypeConverter.printHexBinary(hash).toLowerCase();
    }

    static byte[] ___12(File file) throws IOException {
        iIIi md5 = new iIIi();
        byte[] buf = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buf)) != -1)
                md5.___4(buf, 0, read);
        }
        return md5.___10();
    }
}
