package net.dornetro.vl;

/**
 * Value key pairing a name with a version. Two instances are equal only when both fields match, so
 * it can serve as a hash map or set key.
 */
final class NameVersion {
    private String name;
    private int version;

    public NameVersion(String name, int version) {
        this.name = name;
        this.version = version;
    }

    public final int hashCode() {
        return this.name.hashCode() + this.version;
    }

    public final boolean equals(Object other) {
        if (!(other instanceof NameVersion)) {
            return false;
        } else {
            NameVersion that = (NameVersion) other;
            return that.version == this.version && that.name.equals(this.name);
        }
    }
}
