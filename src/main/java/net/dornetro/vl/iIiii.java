package net.dornetro.vl;

final class iIiii {
    static final int[] __ = {0, 1, 2};
}
