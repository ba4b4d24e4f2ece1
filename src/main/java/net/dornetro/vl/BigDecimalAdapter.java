package net.dornetro.vl;

import java.io.IOException;
import java.math.BigDecimal;

final class BigDecimalAdapter extends iIIiI {
    BigDecimalAdapter() {
    }

    @Override
    public final Object ___2(IiIiII reader) throws IOException {
        return readBigDecimal(reader);
    }

    @Override
    public final void ___3(IIIi writer, Object obj) throws IOException {
        BigDecimal bigDecimal = (BigDecimal) obj;
        IIIi writer2 = writer;
        writer.___17(bigDecimal);
    }

    /**
     * A NULL token is consumed and yields null. Otherwise the token text is parsed, and
     * unparseable text raises iiIiI with the NumberFormatException as cause.
     */
    private static BigDecimal readBigDecimal(IiIiII reader) throws IOException {
        if (reader.___4() != IiiiiI.NULL) {
            try {
                return new BigDecimal(reader.___14());
            } catch (NumberFormatException e) {
                throw new iiIiI(e);
            }
        } else {
            reader._____();
            return null;
        }
    }
}
