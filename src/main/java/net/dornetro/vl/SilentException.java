/*
 * Unchecked exception that carries no message or cause and records no stack trace.
 */
package net.dornetro.vl;

public class SilentException extends RuntimeException {

    public SilentException() {
        this(null);
    }

    private SilentException(String message) {
        super(null, null, false, false);
    }
}
