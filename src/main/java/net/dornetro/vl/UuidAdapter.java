package net.dornetro.vl;

import java.io.IOException;
import java.util.UUID;

final class UuidAdapter extends iIIiI {

    @Override
    public final Object ___2(IiIiII in) throws IOException {
        if (in.___4() == IiiiiI.NULL) {
            in._____();
            return null;
        }
        // A malformed string throws IllegalArgumentException from UUID.fromString, unwrapped,
        // unlike the number adapters.
        return UUID.fromString(in.___14());
    }

    @Override
    public final void ___3(IIIi out, Object src) throws IOException {
        UUID value = (UUID) src;
        out.___9(value == null ? null : value.toString());
    }
    
}
