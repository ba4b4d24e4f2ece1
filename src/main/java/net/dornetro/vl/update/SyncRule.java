package net.dornetro.vl.update;

import net.dornetro.vl.iiIiii;

public final class SyncRule {
    public String glob;
    public boolean dry;
    
    public SyncRule(iiIiii obj) {
        // "glob" is required; its node is used without a presence check.
        glob = obj.___13("glob").___4();
        // dry is false when the key is absent.
        dry = obj.___12("dry") && obj.___13("dry").___6();
    }
}
