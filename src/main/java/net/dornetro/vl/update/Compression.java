/*
 * Integer codes for how a file entry is transferred: STORED bytes are written as received, and
 * DEFLATED ones are inflated by FileDownloader.
 */
package net.dornetro.vl.update;

public final class Compression {
    public static final int STORED   = 1;
    public static final int DEFLATED = 2;
}
