/*
 * Implements TypeAdapterFactory and adds no members of its own.
 */
package net.dornetro.vl;

final class EmptyFactory implements TypeAdapterFactory {}
