/*
 * Gson adapter that refuses java.lang.Class both ways: reading and writing each throw
 * UnsupportedOperationException, so a Class field fails loudly instead of being converted.
 */
package net.dornetro.vl;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

final class ClassAdapter extends TypeAdapter {

    public final Object read(JsonReader in) {
        throw new UnsupportedOperationException("Attempted to deserialize a java.lang.Class. Forgot to register a type adapter?");
    }

    public final void write(JsonWriter out, Object value) {
        Class<?> classValue = (Class<?>) value;
        throw new UnsupportedOperationException("Attempted to serialize java.lang.Class: " + classValue.getName() + ". Forgot to register a type adapter?");
    }
}
