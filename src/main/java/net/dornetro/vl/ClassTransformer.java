/*
 * Interface with one no-argument method, transform, that returns a byte array.
 */
package net.dornetro.vl;

interface ClassTransformer {
    byte[] transform();
}
