/*
 * Immutable holder for one File that FileUtils.findFiles matched by extension.
 */
package net.dornetro.vl;

import java.io.File;

public final class FoundFile {
    public final File file;

    FoundFile(File file) {
        this.file = file;
    }
}
