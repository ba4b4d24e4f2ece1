package net.dornetro.vl;

import java.io.File;

public final class IiIII {
    public final File __;

    IiIII(File file) {
        this.__ = file;
    }
}
