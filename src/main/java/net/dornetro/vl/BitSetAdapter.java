/*
 * Gson adapter that stores a BitSet as a JSON array of flags, where element i gives bit i. Reading
 * accepts numbers, booleans or numeric strings for each element; writing always emits the numbers
 * 1 and 0 up to length(), which is the highest set bit plus one.
 */
package net.dornetro.vl;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.BitSet;

final class BitSetAdapter extends TypeAdapter {

    private static BitSet readBitSet(JsonReader in) throws IOException {
        BitSet bitset = new BitSet();
        in.beginArray();
        int i = 0;
        // Example: [1, false, "2", 0] sets bits 0 and 2, because any non-zero number or numeric
        // string counts as set.
        for (JsonToken tt = in.peek(); tt != JsonToken.END_ARRAY; tt = in.peek()) {
            boolean set;
            switch (tt) {
                case NUMBER:
                    set = in.nextInt() != 0;
                    break;
                case BOOLEAN:
                    set = in.nextBoolean();
                    break;
                case STRING:
                    String s = in.nextString();
                    try {
                        set = Integer.parseInt(s) != 0;
                        break;
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException("Error: Expecting: bitset number value (1, 0), Found: " + s);
                    }
                default:
                    throw new JsonSyntaxException("Invalid bitset value type: " + tt);
            }
            if (set) {
                bitset.set(i);
            }
            // The index advances for clear elements too, so bit positions stay aligned with array
            // positions.
            ++i;
        }
        in.endArray();
        return bitset;
    }

    @Override
    public final Object read(JsonReader in) throws IOException {
        return readBitSet(in);
    }
    
    @Override
    public final void write(JsonWriter out, Object src) throws IOException {
        BitSet bitSet = (BitSet) src;
        out.beginArray();
        // length() stops after the highest set bit, so trailing clear bits are not written and an
        // empty BitSet gives [].
        int length = bitSet.length();
        for (int i = 0; i < length; ++i) {
            out.value(bitSet.get(i) ? 1 : 0);
        }
        out.endArray();
    }
    
}
