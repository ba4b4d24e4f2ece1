package net.dornetro.vl.update;

final class SpeedUpdater implements Runnable {
    SpeedUpdater(iiiI controller, int maxSteps) {
        this.controller = controller;
        this.delay = 250;
    }
    
    private iiiI controller;
    private int delay;
    private float speed = 0;
    private float lastValue;
    
    private void updateDelta() {
        // Converts the change since the last run into a per-second rate, e.g. a rise of 5 over a
        // 250 ms delay gives 20.
        float currentDelta = (controller.___8 - lastValue) * (1000f / delay);
        speed = (speed + currentDelta) / 2; // Average result and prevent big leaps
        lastValue = controller.___8;
        
        controller.___ = speed;
    }
    
    @Override
    public void run() {
        updateDelta();
    }
}
