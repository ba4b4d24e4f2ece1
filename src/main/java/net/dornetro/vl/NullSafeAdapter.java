package net.dornetro.vl;

import java.io.IOException;

/**
 * Handles JSON null itself in both directions and passes every other value to delegate.
 */
final class NullSafeAdapter extends iIIiI {
    private iIIiI delegate;

    NullSafeAdapter(iIIiI delegate) {
        this.delegate = delegate;
    }

    public void ___3(IIIi writer, Object value) throws IOException {
        if (value == null) {
            writer._____();
        } else {
            this.delegate.___3(writer, value);
        }

    }

    /**
     * Consumes the null token, so the reader moves past it before returning.
     */
    public Object ___2(IiIiII reader) throws IOException {
        if (reader.___4() == IiiiiI.NULL) {
            reader._____();
            return null;
        } else {
            return this.delegate.___2(reader);
        }
    }
}
