package net.dornetro.vl;

import java.io.IOException;
import java.math.BigInteger;

final class BigIntegerAdapter extends iIIiI {

    /**
     * A null token is consumed and yields null. Any other value is read through ___14 and parsed
     * as a decimal BigInteger; a malformed value is rethrown wrapped in iiIiI.
     */
    private static BigInteger readBigInteger(IiIiII in) throws IOException {
        if (in.___4() == IiiiiI.NULL) {
            in._____();
            
            return null;
        }

        String val = in.___14();
        try {
            return new BigInteger(val);
        } catch (NumberFormatException e) {
            throw new iiIiI(e);
        }
        
    }
    
    @Override
    public final Object ___2(IiIiII in) throws IOException {
        return readBigInteger(in);
    }

    @Override
    public final void ___3(IIIi out, Object src) throws IOException {
        BigInteger value = (BigInteger) src;
        out.___17(value);
    }
    
}
