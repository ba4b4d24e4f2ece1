/*
 * Holds the working state of an MD5 computation: the four chaining words, a byte count and a
 * 64-byte block buffer. The copy constructor copies each element into the fresh arrays created by
 * this(), so the copy can continue independently of the original.
 */
package net.dornetro.vl;

final class DigestState {

    int[] state;
    long count;
    byte[] buffer = new byte[64];

    public DigestState() {
        count = 0L;
        state = new int[4];
        // MD5 initial chaining values
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
    }

    public DigestState(DigestState toCopy) {
        this();
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = toCopy.buffer[i];
        }
        for (int i = 0; i < state.length; i++) {
            state[i] = toCopy.state[i];
        }
        count = toCopy.count;
    }
}
