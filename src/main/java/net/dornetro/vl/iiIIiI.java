package net.dornetro.vl;

/**
 * One game version: ___6 its name, __ its folder in the data dir, ___ the asset index and ____ the
 * stored assets.zip md5.
 */
public final class iiIIiI {
    final String ___6;
    public final String __;
    String ___;
    public String ____ = "";

    iiIIiI(String name) {
        this.___6 = name;
        this.__ = name;
    }
}
