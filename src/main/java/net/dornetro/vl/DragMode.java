package net.dornetro.vl;

/**
 * Modes of MoveResizeHandler: idle, move, resize.
 */
final class DragMode {
    static final int IDLE = 1, MOVE = 2, RESIZE = 3;
}
