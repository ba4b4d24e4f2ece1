/*
 * Gson adapter that carries booleans as JSON strings, so true is written as "true" in quotes and
 * read back from a string.
 */
package net.dornetro.vl;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class BooleanAdapter extends TypeAdapter {

    public final Object read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // parseBoolean ignores case and turns any other text, such as "yes", into false.
        return Boolean.parseBoolean(in.nextString());
    }

    public final void write(JsonWriter out, Object value) throws IOException {
        Boolean bool = (Boolean) value;
        // A null value is written as the string "null", not as a JSON null.
        out.value(bool == null ? "null" : bool.toString());
    }
}
