/*
 * A single snapshot of download counters, run on the Swing thread to set the bar's percent and its
 * kilobyte text.
 */
package net.dornetro.vl.update;

final class ProgressUpdate implements Runnable {
    private UpdaterWindow progress;
    private long downloaded;
    private long size;
    
    public ProgressUpdate(UpdaterWindow progress, long downloaded, long size) {
        this.progress = progress;
        this.downloaded = downloaded;
        this.size = size;
    }
    
    public final void run() {
        // Example: 32768 of 65536 bytes gives 50 and the text "32/64". Math.min caps the value at
        // 100 when inflated bytes exceed the transferred length.
        this.progress.progressBar.setValue(Math.min(100, (int) (100.0D * ((double) this.downloaded / (double) this.size))));
        this.progress.progressBar.setString(this.downloaded / 1024L + "/" + this.size / 1024L + " Кб.");
    }
}
