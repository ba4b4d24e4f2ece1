/*
 * Has the same shape as ExactTypeFactory, holding a raw type, a type and an adapter, but toString
 * prints the raw type name before the type name.
 */
package net.dornetro.vl;

import com.google.gson.TypeAdapter;

final class SuperTypeFactory implements TypeAdapterFactory {

    private Class rawType;
    private Class type;
    private TypeAdapter adapter;

    SuperTypeFactory(Class rawType, Class type, TypeAdapter adapter) {
        this.rawType = rawType;
        this.type = type;
        this.adapter = adapter;
    }

    public final String toString() {
        return new StringBuilder("Factory[type=").append(this.rawType.getName()).append("+").append(this.type.getName()).append(",adapter=").append(this.adapter).append("]").toString();
    }
    
}
