/*
 * Reports a failed constructor lookup as a MissingMethodException with a null method name, printed
 * as class, <init> and parameter types.
 */
package net.dornetro.vl;

final class MissingConstructorException extends MissingMethodException {
    public MissingConstructorException(Class clazz, Class[] types) {
        super(clazz, null, types);
    }

    @Override
    public final String toString() {
        return "Unable to find constructor '" + this.clazz + ".<init>" + Reflection.typeList(this.types) + "'";
    }
}
