/*
 * Fetches the launcher file list once and serves entries from it by path. getEntry downloads and
 * parses the JSON array on first use and caches it in a static array for later lookups. On a
 * failed request or a bad body it stores that response for getLastResponse and returns null.
 * getClientResponse is a separate, uncached request for the client listing of one OS.
 */
package net.dornetro.vl.update;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import net.dornetro.vl.Response;
import net.dornetro.vl.Log;
import net.dornetro.vl.Settings;
import net.dornetro.vl.Net;
import com.google.gson.JsonObject;

public final class Manifest {
    /**
     * Stays null until one fetch and parse succeed; after that it is never refreshed.
     */
    private static FileEntry[] entries = null;
    private static Response lastResponse = null;
    
    public static FileEntry getEntry(String path) {
        // A failed fetch or an unreadable list returns null and leaves entries null, so the next
        // call tries again.
        if (entries == null) {
            Response response;
            String url = "https://cdn.launcher.example/1/launcher";
            if (!(response = Net.get(url)).isSuccess()) {
                lastResponse = response;
                return null;
            }
            
            try {
                List<FileEntry> list = new ArrayList<>();
                // Only items of type JsonObject become entries; any other item in the list is skipped.
                for (JsonElement entry : Response.parse(response.body).getAsJsonArray()) {
                    if (entry instanceof JsonObject) {
                        list.add(new FileEntry(entry.getAsJsonObject()));
                    }
                }
                // Assigned only after the whole array has parsed, so a FileEntry that throws
                // partway leaves the cache empty rather than partial.
                entries = list.toArray(new FileEntry[0]);
            } catch (Exception e) {
                Log.severe(e, "Invalid response from " + url + ":" + Settings.LINE_SEPARATOR + response.body);
                lastResponse = response;
                return null;
            }
        }
        // Linear scan with an exact, case-sensitive match; if two entries share a path, the first
        // in the list wins.
        for (FileEntry entry : entries)
            if (entry.path.equals(path))
                return entry;
        return null;
    }
    
    /**
     * Holds only the last failed response; a successful fetch does not clear it.
     */
    public static Response getLastResponse() {
        return lastResponse;
    }
    
    static Response getClientResponse(String os) {
        // The OS name is lowercased before it forms the path, so "Windows" and "windows" request
        // the same listing.
        return Net.get("https://cdn.launcher.example/2/client/" + os.toLowerCase());
    }
}
