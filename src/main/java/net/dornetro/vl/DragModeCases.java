/*
 * Read as BY_MODE[mode - 1] by MoveResizeHandler: IDLE gives 0, MOVE 1, RESIZE 2.
 */
package net.dornetro.vl;

final class DragModeCases {
    static final int[] BY_MODE = {0, 1, 2};
}
