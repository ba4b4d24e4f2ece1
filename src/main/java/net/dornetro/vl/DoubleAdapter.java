package net.dornetro.vl;

import java.io.IOException;

final class DoubleAdapter extends iIIiI {
    @Override
    public final Object ___2(IiIiII reader) throws IOException {
        IiIiII reader2 = reader;
        if (reader.___4() == IiiiiI.NULL) {
            reader2._____();
            return null;
        }
        return reader2.___10();
    }

    @Override
    public final void ___3(IIIi writer, Object obj) throws IOException {
        Number number = (Number) obj;
        IIIi writer2 = writer;
        writer.___17(number);
    }
}
