package net.dornetro.vl.update;

import java.util.ArrayList;
import java.util.List;

import net.dornetro.vl.IIIiii;
import net.dornetro.vl.IIi;
import net.dornetro.vl.IiIiIi;
import net.dornetro.vl.iIIiIi;
import net.dornetro.vl.iIIii;
import net.dornetro.vl.iiIiii;

/**
 * Holds the downloaded file list, fetched once on first lookup and then reused by every later
 * call.
 */
public final class Manifest {
    private static FileEntry[] entries = null;
    private static IIi lastResponse = null;
    
    public static FileEntry getEntry(String path) {
        // A failed fetch returns null and leaves entries null, so the next call tries again.
        if (entries == null) {
            IIi response;
            String url = "https://cdn.launcher.example/1/launcher";
            if (!(response = iIIii.___5(url)).___5()) {
                // Kept so callers can inspect why the lookup returned null.
                lastResponse = response;
                return null;
            }
            
            try {
                List<FileEntry> list = new ArrayList<>();
                // Only items of type iiIiii become entries; any other item in the list is skipped.
                for (IIIiii entry : IIi.__(response.___2).___2()) {
                    if (entry instanceof iiIiii) {
                        list.add(new FileEntry(entry.__()));
                    }
                }
                entries = list.toArray(new FileEntry[0]);
            } catch (Exception e) {
                IiIiIi.___9(e, "Invalid response from " + url + ":" + iIIiIi._________ + response.___2);
            }
        }
        // Linear search with exact, case-sensitive path match; the first match wins on duplicates.
        for (FileEntry entry : entries)
            if (entry.path.equals(path))
                return entry;
        return null;
    }
    
    public static IIi getLastResponse() {
        return lastResponse;
    }
    
    static IIi getClientResponse(String os) {
        return iIIii.___5("https://cdn.launcher.example/2/client/" + os.toLowerCase());
    }
}
