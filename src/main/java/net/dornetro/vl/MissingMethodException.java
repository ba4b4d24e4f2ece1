package net.dornetro.vl;

/**
 * Thrown when no method of the given name takes the given number of arguments.
 */
class MissingMethodException extends RuntimeException {
    final Class clazz;
    final String method;
    final Class[] types;

    MissingMethodException(Class clazz, String method, Class[] types) {
        this.clazz = clazz;
        this.method = method;
        this.types = types;
    }

    @Override
    public String toString() {
        return "Unable to find method '" + this.clazz + "." + this.method + Reflection.typeList(this.types) + "'";
    }
}
