package net.dornetro.vl;

/**
 * Always throws in both directions. A Class value needs its own registered adapter.
 */
final class ClassAdapter extends iIIiI {

    public final Object ___2(IiIiII in) {
        throw new UnsupportedOperationException("Attempted to deserialize a java.lang.Class. Forgot to register a type adapter?");
    }

    public final void ___3(IIIi out, Object value) {
        Class<?> classValue = (Class<?>) value;
        throw new UnsupportedOperationException("Attempted to serialize java.lang.Class: " + classValue.getName() + ". Forgot to register a type adapter?");
    }
}
