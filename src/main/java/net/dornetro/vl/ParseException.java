package net.dornetro.vl;

import java.io.IOException;

/**
 * Checked exception that Response.parse wraps in the unchecked JsonSyntaxException.
 */
public final class ParseException extends IOException {
    public ParseException(String message) {
        super(message);
    }
}
