package net.dornetro.vl;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

final class AtomicBooleanAdapter extends iIIiI {

    @Override
    public final Object ___2(IiIiII in) throws IOException {
        // Unlike the other adapters here, no null-token check is made before reading.
        return new AtomicBoolean(in.____3());
    }

    @Override
    public final void ___3(IIIi out, Object src) throws IOException {
        AtomicBoolean value = (AtomicBoolean) src;
        out.___12(value.get());
    }
    
}
