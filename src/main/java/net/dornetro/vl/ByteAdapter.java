package net.dornetro.vl;

import java.io.IOException;

final class ByteAdapter extends iIIiI {

    private static Number readByte(IiIiII in) throws IOException {
        if (in.___4() == TokenType.NULL) {
            in._____();
            return null;
        } else {
            try {
                // Read as int, then narrowed, so values wrap: 200 becomes -56 and 256 becomes 0. A
                // NumberFormatException is rethrown wrapped in iiIiI.
                int intValue = in.___13();
                return (byte) intValue;
            } catch (NumberFormatException e) {
                throw new iiIiI(e);
            }
        }
    }

    public final Object ___2(IiIiII in) throws IOException {
        return readByte(in);
    }

    public final void ___3(IIIi out, Object value) throws IOException {
        Number number = (Number) value;
        out.___17(number);
    }
}
