/*
 * Pairs a class with a TypeAdapter and has no behaviour beyond storing them; toString prints the
 * class name and the adapter's own string form.
 */
package net.dornetro.vl;

import com.google.gson.TypeAdapter;

final class AdapterFactory implements TypeAdapterFactory {
    private Class type;
    private TypeAdapter adapter;
    
    AdapterFactory(Class type, TypeAdapter adapter) {
        this.type = type;
        this.adapter = adapter;
    }
    
    public final String toString() {
        return "Factory[typeHierarchy=" +
            type.getName() +
            ",adapter=" +
            adapter +
            "]";
    }
}
