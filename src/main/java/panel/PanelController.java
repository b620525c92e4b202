/*
 * Starts its thread only once it is enabled and still new. The redraw method posts the bound frame
 * task to that thread's looper. Until the thread runs, and while no task is bound, redraw does
 * nothing.
 */
package panel;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named worker thread for frame work off the UI thread. It starts on refresh once enabled, and
 * redraw runs the frame task it was bound to on it.
 */
public final class PanelController extends HandlerThread {
    public boolean enabled;
    public Runnable frameTask;

    public PanelController(String name) {
        super(name);
    }

    public void refresh() {
        // A thread can be started only once, and the NEW check keeps repeated refreshes from
        // throwing IllegalThreadStateException.
        if (enabled && getState() == State.NEW) {
            start();
        }
    }

    public void redraw() {
        if (isAlive() && frameTask != null) {
            // A new Handler is made on every call; once the thread is alive, getLooper waits until
            // its looper exists.
            new Handler(getLooper()).post(frameTask);
        }
    }
}
