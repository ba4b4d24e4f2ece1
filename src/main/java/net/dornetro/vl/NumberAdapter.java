package net.dornetro.vl;

import java.io.IOException;

final class NumberAdapter extends iIIiI {

    /**
     * A null token is consumed and yields null. A NumberFormatException while reading is rethrown
     * wrapped in iiIiI, as in BigIntegerAdapter.
     */
    private static Number readNumber(IiIiII in) throws IOException {
        if (in.___4() == IiiiiI.NULL) {
            in._____();
            
            return null;
        }

        try {
            return in.___11();
        } catch (NumberFormatException e) {
            throw new iiIiI(e);
        }
        
    }
    
    @Override
    public final Object ___2(IiIiII in) throws IOException {
        return readNumber(in);
    }

    @Override
    public final void ___3(IIIi out, Object src) throws IOException {
        Number value = (Number) src;
        out.___17(value);
    }
    
}
