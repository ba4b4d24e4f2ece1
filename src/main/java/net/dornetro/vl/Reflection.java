package net.dornetro.vl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import lombok.SneakyThrows;
import sun.misc.Unsafe;

/**
 * Reflection helper. Methods and constructors are matched by name and argument count only.
 */
final class Reflection {

    private Reflection() {
    }

    static Class findClass(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable t) {
            return null;
        }
    }

    static Object getStatic(Class clazz, String field) {
        return getField(clazz, null, field);
    }

    /**
     * Returns null when the field is missing or its package is not open.
     */
    static Object getField(Class clazz, Object target, String field) {
        try {
            Field f = clazz.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Has no effect when the field is missing, final or its package is not open.
     */
    static void setStatic(Class clazz, String field, Object value) {
        try {
            Field f = clazz.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
        }
    }

    /**
     * Writes a static final field through Unsafe. Has no effect when the field is missing.
     */
    static void setStaticFinal(Class clazz, String field, Object value) {
        try {
            Field f = clazz.getDeclaredField(field);
            Unsafe unsafe = (Unsafe) getStatic(Unsafe.class, "theUnsafe");
            unsafe.putObject(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f), value);
        } catch (NoSuchFieldException e) {
        }
    }

    static Object callStatic(Class clazz, String method, Object... args) {
        return call(clazz, null, method, args);
    }

    static Object call(Class clazz, Object target, String method, Object... args) {
        Method m = findMethod(clazz, method, args.length);
        if (m == null) {
            throw new MissingMethodException(clazz, method, typesOf(args));
        }
        return invoke(m, target, args);
    }

    /**
     * Looks in the target's class first, then in each superclass.
     */
    static Object callInherited(Object target, String method, Object... args) {
        for (Class clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            Method m = findMethod(clazz, method, args.length);
            if (m != null) {
                return invoke(m, target, args);
            }
        }
        throw new MissingMethodException(target.getClass(), method, typesOf(args));
    }

    /**
     * A constructor that throws passes its own exception on unchanged.
     */
    @SneakyThrows
    static Object newInstance(Class clazz, Object... args) {
        for (Constructor c : clazz.getDeclaredConstructors()) {
            if (c.getParameterCount() == args.length) {
                c.setAccessible(true);
                try {
                    return c.newInstance(args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        }
        throw new MissingConstructorException(clazz, typesOf(args));
    }

    /**
     * Gives the type list as it appears in a signature, for example "(java.lang.String, int)".
     */
    static String typeList(Class[] types) {
        StringBuilder builder = new StringBuilder("(");
        for (int i = 0; i < types.length; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(types[i] == null ? "null" : types[i].getName());
        }
        return builder.append(')').toString();
    }

    private static Method findMethod(Class clazz, String name, int count) {
        for (Method m : clazz.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == count) {
                return m;
            }
        }
        return null;
    }

    /**
     * The invoked method's own exception is rethrown unchanged, without being declared.
     */
    @SneakyThrows
    private static Object invoke(Method m, Object target, Object[] args) {
        m.setAccessible(true);
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static Class[] typesOf(Object[] args) {
        Class[] types = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i] == null ? null : args[i].getClass();
        }
        return types;
    }
}
