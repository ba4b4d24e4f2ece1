/*
 * A glob plus a dry flag read from JSON; glob is required and dry defaults to false when absent.
 */
package net.dornetro.vl.update;

import com.google.gson.JsonObject;

public final class SyncRule {
    public String glob;
    public boolean dry;
    
    public SyncRule(JsonObject obj) {
        glob = obj.get("glob").getAsString();
        dry = obj.has("dry") && obj.get("dry").getAsBoolean();
    }
}
