/*
 * Periodic task that turns the controller's downloadedMb counter into a smoothed
 * megabytes-per-second figure and writes it back to speedMb.
 */
package net.dornetro.vl.update;

final class SpeedUpdater implements Runnable {
    SpeedUpdater(UpdaterBase controller, int maxSteps) {
        this.controller = controller;
        this.delay = 250;
    }
    
    private UpdaterBase controller;
    private int delay;
    private float speed = 0;
    private float lastValue;
    
    private void updateDelta() {
        // Scaling by 1000 / delay gives a per-second rate when run every 250 ms: going from 10.0
        // to 10.5 MB gives 2.0, and a previous speed of 1.0 becomes 1.5.
        float currentDelta = (controller.downloadedMb - lastValue) * (1000f / delay);
        speed = (speed + currentDelta) / 2; // Average result and prevent big leaps
        lastValue = controller.downloadedMb;
        
        controller.speedMb = speed;
    }
    
    @Override
    public void run() {
        updateDelta();
    }
}
