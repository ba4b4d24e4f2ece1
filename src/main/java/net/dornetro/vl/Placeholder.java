package net.dornetro.vl;

/**
 * This class has no members and serves only as an IIiII implementation.
 */
final class Placeholder implements IIiII {
}
