/*
 * Wraps a Class array as a hash key: two keys are equal only when both arrays have the same length
 * and hold the identical Class objects position by position.
 */
package net.dornetro.vl;

import java.util.Arrays;

final class ClassKey {
    private Class[] types;
    
    public ClassKey(final Class[] types) {
        this.types = types;
    }
    
    @Override
    public final int hashCode() {
        // Consistent with equals because Class keeps Object's identity equals, so element equality
        // and identity agree.
        return Arrays.hashCode(this.types);
    }
    
    @Override
    public final boolean equals(final Object object) {
        if (!(object instanceof ClassKey)) {
            return false;
        }
        final ClassKey ck = (ClassKey) object;
        if (this.types.length != ck.types.length) {
            return false;
        }
        for (int i = 0; i < this.types.length; ++i) {
            if (this.types[i] != ck.types[i]) {
                return false;
            }
        }
        return true;
    }
}
