package net.dornetro.vl;

/**
 * This class has no members and serves only as a TypeAdapterFactory implementation.
 */
final class Placeholder implements TypeAdapterFactory {
}
