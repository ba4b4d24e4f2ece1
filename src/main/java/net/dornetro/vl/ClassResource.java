/*
 * Describes one loadable resource through abstract accessors for its URLs, its declared length and
 * its content stream, and reads the whole content with readBytes. The stream is opened lazily,
 * once, and cached under the object's lock; readBytes then closes it when it finishes. manifest
 * and codeSigners return null unless a subclass overrides them.
 */
package net.dornetro.vl;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URL;
import java.security.CodeSigner;
import java.util.Arrays;
import java.util.jar.Manifest;

public abstract class ClassResource {
    private InputStream cachedStream;

    public abstract URL codeSourceUrl();

    public abstract int length();

    public abstract InputStream openInputStream() throws IOException;

    public abstract URL url();

    private synchronized InputStream getStream() throws IOException {
        if (cachedStream == null) {
            cachedStream = openInputStream();
        }
        return cachedStream;
    }

    /**
     * Grows the array only as needed: each growth adds up to the current length plus 1024 bytes,
     * capped at the declared size, so a declared length of 3000 takes the buffer from 0 to 1024 to
     * 3000. A short read leaves the buffer partly filled, and the next pass asks only for the
     * remaining gap. When the length is known, exactly that many bytes are returned.
     */
    public final byte[] readBytes() throws IOException {
        int size;
        int chunk;
        InputStream stream = getStream();
        // Any pending interrupt is cleared and remembered here, then raised again in the finally
        // block, together with interrupts that arrive as InterruptedIOException during reading or
        // closing.
        boolean interrupted = Thread.interrupted();
        size = length();
        try {
            byte[] bytes = new byte[0];
            // Unknown length: read until end of stream
            if (size == -1) {
                size = Integer.MAX_VALUE;
            }
            int position = 0;
            while (true) {
                int offset = position;
                byte[] buffer = bytes;
                if (offset >= size) {
                    return buffer;
                }
                if (offset >= buffer.length) {
                    chunk = Math.min(size - offset, buffer.length + 1024);
                    if (buffer.length < offset + chunk) {
                        buffer = Arrays.copyOf(buffer, offset + chunk);
                    }
                } else {
                    chunk = buffer.length - offset;
                }
                int read = 0;
                try {
                    read = stream.read(buffer, offset, chunk);
                } catch (InterruptedIOException e) {
                    Thread.interrupted();
                    interrupted = true;
                }
                int count = read;
                // End of stream before a declared length is an error. With an unknown length, the
                // data read so far is returned, trimmed to the bytes actually filled.
                if (count >= 0) {
                    position = offset + count;
                    bytes = buffer;
                } else if (size != Integer.MAX_VALUE) {
                    throw new EOFException("Detect premature EOF");
                } else if (buffer.length != offset) {
                    return Arrays.copyOf(buffer, offset);
                } else {
                    return buffer;
                }
            }
        } finally {
            try {
                // Other IOExceptions from close are ignored, so they never replace the result or
                // the exception from reading.
                stream.close();
            } catch (InterruptedIOException e) {
                interrupted = true;
            } catch (IOException e) {
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public Manifest manifest() throws IOException {
        return null;
    }

    public CodeSigner[] codeSigners() {
        return null;
    }
}
