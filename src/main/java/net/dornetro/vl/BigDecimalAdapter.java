/*
 * Converts BigDecimal values to and from JSON for Gson. Reading goes through readBigDecimal, which
 * accepts a JSON null or any number or string token whose text BigDecimal can parse, since
 * nextString returns the text of both. Writing hands the value to JsonWriter.value, which writes a
 * JSON null for a null reference.
 */
package net.dornetro.vl;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

final class BigDecimalAdapter extends TypeAdapter {
    BigDecimalAdapter() {
    }

    @Override
    public final Object read(JsonReader reader) throws IOException {
        return readBigDecimal(reader);
    }

    @Override
    public final void write(JsonWriter writer, Object obj) throws IOException {
        // Any value that is not a BigDecimal fails here with a ClassCastException.
        BigDecimal bigDecimal = (BigDecimal) obj;
        JsonWriter writer2 = writer;
        writer.value(bigDecimal);
    }

    /**
     * A NULL token is consumed and yields null. Otherwise the token text is parsed, and
     * unparseable text raises JsonSyntaxException with the NumberFormatException as cause.
     */
    private static BigDecimal readBigDecimal(JsonReader reader) throws IOException {
        if (reader.peek() != JsonToken.NULL) {
            try {
                return new BigDecimal(reader.nextString());
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        } else {
            reader.nextNull();
            return null;
        }
    }
}
