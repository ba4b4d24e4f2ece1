package net.dornetro.vl;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigInteger;

final class BigIntegerAdapter extends TypeAdapter {

    /**
     * A null token is consumed and yields null. Any other value is read through nextString and parsed
     * as a decimal BigInteger; a malformed value is rethrown wrapped in JsonSyntaxException.
     */
    private static BigInteger readBigInteger(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            
            return null;
        }

        String val = in.nextString();
        try {
            return new BigInteger(val);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
        
    }
    
    @Override
    public final Object read(JsonReader in) throws IOException {
        return readBigInteger(in);
    }

    @Override
    public final void write(JsonWriter out, Object src) throws IOException {
        BigInteger value = (BigInteger) src;
        out.value(value);
    }
    
}
