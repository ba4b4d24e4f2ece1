package net.dornetro.vl;

/**
 * Modes of IiIiiI: idle, move, resize.
 */
final class iIiIII {
    static final int __ = 1, ___6 = 2, ___ = 3;
}
