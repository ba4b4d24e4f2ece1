/*
 * Gson adapter that reads a JSON string into a UUID through UUID.fromString and reads a JSON null
 * as null; write emits the canonical string form, or a JSON null for a null value.
 */
package net.dornetro.vl;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.UUID;

final class UuidAdapter extends TypeAdapter {

    @Override
    public final Object read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return UUID.fromString(in.nextString());
    }

    @Override
    public final void write(JsonWriter out, Object src) throws IOException {
        UUID value = (UUID) src;
        out.value(value == null ? null : value.toString());
    }
    
}
