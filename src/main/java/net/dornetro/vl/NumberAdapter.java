/*
 * Gson adapter for Number values: read returns a Long or null, and write passes the Number to
 * JsonWriter.value unchanged.
 */
package net.dornetro.vl;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class NumberAdapter extends TypeAdapter {

    /**
     * A null token is consumed and yields null. A NumberFormatException while reading is rethrown
     * wrapped in JsonSyntaxException, as in BigIntegerAdapter.
     */
    private static Number readNumber(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            
            return null;
        }

        try {
            // nextLong also accepts a numeric string or a double with no fractional part, such as
            // 5.0; a value like 1.5, or one outside the long range, fails and is rethrown as
            // JsonSyntaxException.
            return in.nextLong();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
        
    }
    
    @Override
    public final Object read(JsonReader in) throws IOException {
        return readNumber(in);
    }

    @Override
    public final void write(JsonWriter out, Object src) throws IOException {
        Number value = (Number) src;
        out.value(value);
    }
    
}
