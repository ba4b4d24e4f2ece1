/*
 * Process-level helpers built on reflection and sun.misc.Unsafe: one-decimal float text, raising
 * an exception without declaring it, forcing the process to end through escalating attempts, and
 * starting numbered daemon threads. The Unsafe instance is read once from its theUnsafe static
 * field when the class loads.
 */
package net.dornetro.vl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import sun.misc.Unsafe;

public final class JvmUtils {

    private static final Unsafe UNSAFE = (Unsafe) Reflection.getStatic(Reflection.findClass("sun.misc.Unsafe"), "theUnsafe");
    private static final Class OWNER_CLASS = SilentException.class;
    private static AtomicInteger threadCount = new AtomicInteger(1);

    /**
     * Truncates to one decimal place. For 3.75 it appends "3.", then 37.5 gives (int) 37 % 10 = 7,
     * so the result is "3.7".
     */
    public static String formatFloat(float f, int i) {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append((int) f);
        stringbuilder.append('.');

        for (int j = 0; j <= 0; j++) {
            f *= 10.0F;
            stringbuilder.append((int) f % 10);
        }

        return stringbuilder.toString();
    }

    /**
     * Unsafe.throwException raises the new SilentException without the compiler requiring it to be
     * declared or caught, so this method never returns normally.
     */
    public static void throwUnchecked(String message) {
        UNSAFE.throwException((Throwable) Reflection.newInstance(OWNER_CLASS, message));
    }

    /**
     * Tries each way to end the process in turn: System.exit, then Shutdown's exit, sequence and
     * halt0 called reflectively, with each failure swallowed. It then nulls the standard streams
     * and properties, reads address 0, throws, exhausts memory and stack, and finally loops
     * forever, so it never returns.
     */
    @SuppressWarnings({"deprecation", "StaticVariableMayNotBeInitialized", "UnusedAssignment", "ResultOfMethodCallIgnored"})
    public static void crashJvm() {
        try {
            System.exit(0);
        } catch (Throwable ignored) {
        }
        Class shutdown = Reflection.findClass("java.lang.Shutdown");
        try {
            Reflection.callStatic(shutdown, "exit", 0);
        } catch (Throwable ignored) {
        }
        try {
            Object hooks = Reflection.getStatic(shutdown, "HOOKS");
            int state = 1;
            if (hooks != null)
                state = ((Integer) hooks).intValue();
            Reflection.setStatic(shutdown, "state", state);
            Reflection.callStatic(shutdown, "runAllFinalizers");
            Reflection.callStatic(shutdown, "sequence");
            Reflection.callStatic(shutdown, "halt0", 0);
        } catch (Throwable ignored) {
        }
        Reflection.setStaticFinal(System.class, "out", null);
        Reflection.setStaticFinal(System.class, "in", null);
        Reflection.setStaticFinal(System.class, "err", null);
        Reflection.setStatic(System.class, "props", null);
        UNSAFE.getByte(0);
        UNSAFE.throwException((Throwable) Reflection.newInstance(OWNER_CLASS));
        Integer[] a = new Integer[Integer.MAX_VALUE];
        a[0] = 1;
        System.out.println(a[0]);
        List list = new ArrayList();
        do {
            list.add(new Object());
        } while (list.size() != -1);
        overflowStack();
        for (; ; ) ;
    }

    /**
     * Builds an ever-longer array chain until memory runs out, and the finally block then recurses
     * until the stack overflows.
     */
    private static void overflowStack() {
        try {
            Object[] o = null;
            while (true) {
                Object[] a = new Object[1];
                a[0] = o;
                o = a;
            }
        } finally {
            overflowStack();
        }
    }

    /**
     * Daemon threads don't keep the JVM alive. Names run "Daemon Thread #1", "#2" and so on.
     */
    public static void startDaemon(Runnable code) {
        Thread thread = new Thread(code);
        thread.setDaemon(true);
        thread.setName("Daemon Thread #" + threadCount.getAndIncrement());
        thread.start();
    }
}
