/*
 * Gson adapter for bytes that reads a JSON number, or a JSON null as null, and narrows it to a
 * byte; writing emits the given Number as it is.
 */
package net.dornetro.vl;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class ByteAdapter extends TypeAdapter {

    /**
     * Returns a Byte boxed as Number. nextInt also accepts a quoted number such as "12".
     */
    private static Number readByte(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else {
            try {
                // Read as int, then narrowed, so values wrap: 200 becomes -56 and 256 becomes 0. A
                // NumberFormatException is rethrown wrapped in JsonSyntaxException.
                int intValue = in.nextInt();
                return (byte) intValue;
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }

    public final Object read(JsonReader in) throws IOException {
        return readByte(in);
    }

    public final void write(JsonWriter out, Object value) throws IOException {
        Number number = (Number) value;
        // A Byte of -56 is written as -56, and a null value as a JSON null.
        out.value(number);
    }
}
