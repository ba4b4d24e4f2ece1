/*
 * Gson adapter that reads a JSON number as a Double, turning JSON null into null, and writes any
 * Number back as a JSON number.
 */
package net.dornetro.vl;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class DoubleAdapter extends TypeAdapter {
    @Override
    public final Object read(JsonReader reader) throws IOException {
        JsonReader reader2 = reader;
        // The null token has to be consumed with nextNull, because nextDouble throws on it.
        if (reader.peek() == JsonToken.NULL) {
            reader2.nextNull();
            return null;
        }
        return reader2.nextDouble();
    }

    @Override
    public final void write(JsonWriter writer, Object obj) throws IOException {
        Number number = (Number) obj;
        JsonWriter writer2 = writer;
        writer.value(number);
    }
}
