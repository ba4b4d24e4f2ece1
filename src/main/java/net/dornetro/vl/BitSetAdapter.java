package net.dornetro.vl;

import java.io.IOException;
import java.util.BitSet;

final class BitSetAdapter extends iIIiI {

    /**
     * Reads an array in which each element sets or clears the bit at its own position. Numbers and
     * numeric strings count as set when they are non-zero. Booleans are used as they are.
     */
    private static BitSet readBitSet(IiIiII in) throws IOException {
        BitSet bitset = new BitSet();
        in.___3();
        int i = 0;
        for (IiiiiI tt = in.___4(); tt != IiiiiI.END_ARRAY; tt = in.___4()) {
            boolean set;
            switch (tt) {
                case NUMBER:
                    set = in.___13() != 0;
                    break;
                case BOOLEAN:
                    set = in.____3();
                    break;
                case STRING:
                    String s = in.___14();
                    try {
                        set = Integer.parseInt(s) != 0;
                        break;
                    } catch (NumberFormatException e) {
                        throw new iiIiI("Error: Expecting: bitset number value (1, 0), Found: " + s);
                    }
                default:
                    throw new iiIiI("Invalid bitset value type: " + tt);
            }
            if (set) {
                bitset.set(i);
            }
            // Cleared elements still advance i, so bit positions always match array indexes.
            ++i;
        }
        in.___6();
        return bitset;
    }

    @Override
    public final Object ___2(IiIiII in) throws IOException {
        return readBitSet(in);
    }
    
    @Override
    public final void ___3(IIIi out, Object src) throws IOException {
        BitSet bitSet = (BitSet) src;
        out.___2();
        // length() is one past the highest set bit, so trailing clear bits are not written. An
        // empty BitSet writes an empty array.
        int length = bitSet.length();
        for (int i = 0; i < length; ++i) {
            out.___16(bitSet.get(i) ? 1 : 0);
        }
        out.___6();
    }
    
}
