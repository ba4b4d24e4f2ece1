/*
 * Wraps another Gson TypeAdapter so that JSON null and Java null map to each other in both
 * directions. write emits a null literal for a null value, and read consumes a NULL token and
 * returns null. Every other value or token goes to the delegate.
 */
package net.dornetro.vl;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class NullSafeAdapter extends TypeAdapter {
    private TypeAdapter delegate;

    NullSafeAdapter(TypeAdapter delegate) {
        this.delegate = delegate;
    }

    public void write(JsonWriter writer, Object value) throws IOException {
        if (value == null) {
            writer.nullValue();
        } else {
            this.delegate.write(writer, value);
        }

    }

    public Object read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        } else {
            return this.delegate.read(reader);
        }
    }
}
