/*
 * Holds a number as its original text and parses it anew on each numeric request; equality and
 * hashing go by the text, so "1.0" and "1" are different keys.
 */
package net.dornetro.vl;

import java.math.BigDecimal;

public final class LazyNumber extends Number {
    private final String value;
    
    public LazyNumber(final String value) {
        this.value = value;
    }
    
    @Override
    public final int intValue() {
        // Tries int, then long narrowed to int, then BigDecimal for decimals or exponents;
        // "3000000000" fails int, parses as long and narrows to -1294967296, while "1.9" reaches
        // BigDecimal and gives 1.
        try {
            return Integer.parseInt(this.value);
        }
        catch (NumberFormatException e2) {
            try {
                return (int)Long.parseLong(this.value);
            }
            catch (NumberFormatException nfe) {
                return new BigDecimal(this.value).intValue();
            }
        }
    }
    
    @Override
    public final long longValue() {
        try {
            return Long.parseLong(this.value);
        }
        catch (NumberFormatException e2) {
            // Text that is not a plain long, such as "2.7", goes through BigDecimal and is
            // truncated to 2.
            return new BigDecimal(this.value).longValue();
        }
    }
    
    @Override
    public final float floatValue() {
        return Float.parseFloat(this.value);
    }
    
    @Override
    public final double doubleValue() {
        return Double.parseDouble(this.value);
    }
    
    @Override
    public final String toString() {
        return this.value;
    }
    
    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }
    
    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof LazyNumber) {
            final LazyNumber o = (LazyNumber)other;
            return this.value == o.value || this.value.equals(o.value);
        }
        return false;
    }
}
