/*
 * Carries a code for work posted to a panel's thread. run acts only on code 3, and any other code
 * does nothing.
 */
package app.hdr.setup;

import com.bistarma.hdrvider.MainActivity;

import panel.PanelController;

/** Work run on a panel's thread, selected by code. */
public final class PanelTask implements Runnable {
    public final PanelController panel;
    public final MainActivity activity;
    public final int code;

    public PanelTask(PanelController panel, MainActivity activity, int code) {
        this.panel = panel;
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        if (code == 3) {
            // the overlay surface is set up: the decoder works again and the one-off thread ends
            activity.decoderState.active = true;
            // The flag is set before quitSafely, so it is in place by the time the panel thread
            // stops.
            panel.quitSafely();
        }
    }
}
