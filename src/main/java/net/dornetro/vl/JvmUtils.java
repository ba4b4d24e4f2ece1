package net.dornetro.vl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import sun.misc.Unsafe;

public final class JvmUtils {

    private static final Unsafe UNSAFE = (Unsafe) IIIiI.___2(IIIiI.___11("sun.misc.Unsafe"), "theUnsafe");
    private static final Class OWNER_CLASS = SilentException.class;
    private static AtomicInteger threadCount = new AtomicInteger(1);

    /**
     * Truncates toward zero and keeps one digit after the point: 3.79f gives "3.7".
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
     * Throws the built exception through Unsafe, so callers need no throws clause for checked
     * types.
     */
    public static void throwUnchecked(String message) {
        UNSAFE.throwException((Throwable) IIIiI.__(OWNER_CLASS, message));
    }

    @SuppressWarnings({"deprecation", "StaticVariableMayNotBeInitialized", "UnusedAssignment", "ResultOfMethodCallIgnored"})
    public static void crashJvm() {
        try {
            System.exit(0);
        } catch (Throwable ignored) {
        }
        Class shutdown = IIIiI.___11("java.lang.Shutdown");
        try {
            IIIiI.___5(shutdown, "exit", 0);
        } catch (Throwable ignored) {
        }
        try {
            Object hooks = IIIiI.___2(shutdown, "HOOKS");
            int state = 1;
            if (hooks != null)
                state = ((Integer) hooks).intValue();
            IIIiI.___4(shutdown, "state", state);
            IIIiI.___5(shutdown, "runAllFinalizers");
            IIIiI.___5(shutdown, "sequence");
            IIIiI.___5(shutdown, "halt0", 0);
        } catch (Throwable ignored) {
        }
        IIIiI.___6(System.class, "out", null);
        IIIiI.___6(System.class, "in", null);
        IIIiI.___6(System.class, "err", null);
        IIIiI.___4(System.class, "props", null);
        UNSAFE.getByte(0);
        UNSAFE.throwException((Throwable) IIIiI.__(OWNER_CLASS));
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
     * The finally block recurses again when the allocation loop ends in an error, so this never
     * returns normally.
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

    public static void startDaemon(Runnable code) {
        Thread thread = new Thread(code);
        thread.setDaemon(true);
        // Numbering starts at 1 and is shared by all daemon threads. Daemon threads do not keep
        // the JVM alive.
        thread.setName("Daemon Thread #" + threadCount.getAndIncrement());
        thread.start();
    }
}
