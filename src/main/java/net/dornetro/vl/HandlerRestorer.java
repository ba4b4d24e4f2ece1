package net.dornetro.vl;

/**
 * Gives the JVM its own http/https handlers back, so the game's requests are not held to the
 * launcher's host list.
 */
final class HandlerRestorer implements Runnable {
    @Override
    public void run() {
        HostCheckingHandler.uninstall();
    }
}
