/*
 * Gson type adapter that stores an AtomicBoolean as a bare JSON boolean: read wraps nextBoolean in
 * a new AtomicBoolean, and write emits the value from get.
 */
package net.dornetro.vl;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

final class AtomicBooleanAdapter extends TypeAdapter {

    @Override
    public final Object read(JsonReader in) throws IOException {
        return new AtomicBoolean(in.nextBoolean());
    }

    @Override
    public final void write(JsonWriter out, Object src) throws IOException {
        AtomicBoolean value = (AtomicBoolean) src;
        out.value(value.get());
    }
    
}
