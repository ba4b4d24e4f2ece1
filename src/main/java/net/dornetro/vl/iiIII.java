package net.dornetro.vl;

/**
 * Thrown when no method of the given name takes the given number of arguments.
 */
class iiIII extends RuntimeException {
    final Class __;
    final String method;
    final Class[] ___2;

    iiIII(Class clazz, String method, Class[] clsArr) {
        this.__ = clazz;
        this.method = method;
        this.___2 = clsArr;
    }

    @Override
    public String toString() {
        return "Unable to find method '" + this.__ + "." + this.method + IIIiI.access$100(this.___2) + "'";
    }
}
