package net.dornetro.vl;

import java.io.IOException;

final class BooleanAdapter extends iIIiI {

    public final Object ___2(IiIiII in) throws IOException {
        if (in.___4() == TokenType.NULL) {
            in._____();
            return null;
        }
        // parseBoolean gives true only for "true" in any case. Every other string gives false.
        return Boolean.parseBoolean(in.___14());
    }

    public final void ___3(IIIi out, Object value) throws IOException {
        Boolean bool = (Boolean) value;
        out.___9(bool == null ? "null" : bool.toString());
    }
}
