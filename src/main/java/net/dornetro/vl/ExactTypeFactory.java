/*
 * Holds a raw type, a type and the TypeAdapter meant for them, set through the package-private
 * constructor; toString prints the type name, then the raw type name, then the adapter.
 */
package net.dornetro.vl;

import com.google.gson.TypeAdapter;

final class ExactTypeFactory implements TypeAdapterFactory {

    private Class rawType;
    private Class type;
    private TypeAdapter adapter;

    ExactTypeFactory(Class rawType, Class type, TypeAdapter adapter) {
        this.rawType = rawType;
        this.type = type;
        this.adapter = adapter;
    }

    public final String toString() {
        return new StringBuilder("Factory[type=").append(this.type.getName()).append("+").append(this.rawType.getName()).append(",adapter=").append(this.adapter).append("]").toString();
    }
    
}
