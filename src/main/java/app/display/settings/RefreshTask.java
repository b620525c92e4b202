/*
 * Each run first checks the activity and cancels itself once the activity is destroyed. Otherwise
 * it bumps the shared TimerFlag on the timer thread and posts the slider, control and render
 * updates to the UI thread, where view work has to happen.
 */
package app.display.settings;

import java.util.TimerTask;

import app.hdr.util.TimerFlag;

/** The test-lab timer's task: counts its runs and refreshes the controls and frame on the UI thread. */
public final class RefreshTask extends TimerTask {
    public final HdrSettingsController controller;
    public final TimerFlag counter;

    public RefreshTask(HdrSettingsController controller, TimerFlag counter) {
        this.controller = controller;
        this.counter = counter;
    }

    @Override
    public void run() {
        // the timer outlives its activity: once that is gone, the task stops
        if (controller.activity.isDestroyed()) {
            cancel();
            return;
        }
        // The count rises before the UI work is posted, so it counts runs, not finished refreshes.
        counter.count++;
        controller.activity.runOnUiThread(() -> {
            controller.updateSliders();
            controller.activity.getControls().showControls();
            controller.activity.requestRender(null);
        });
    }
}
