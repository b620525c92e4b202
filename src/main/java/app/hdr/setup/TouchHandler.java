/*
 * One listener class serves both signs, told apart by code. It acts only on ACTION_UP and
 * otherwise just consumes the event. The work itself is posted to the UI handler as HdrSetupTask
 * steps.
 */
package app.hdr.setup;

import android.view.MotionEvent;
import android.view.View;

import com.bistarma.hdrvider.MainActivity;

/** Touch handling of the yes (2) and no (3) signs. */
public final class TouchHandler implements View.OnTouchListener {
    public final int code;
    public final MainActivity activity;

    public TouchHandler(int code, MainActivity activity) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true for ACTION_DOWN makes the view keep delivering the rest of the gesture,
        // so the UP event arrives. A cancelled touch never reaches the actions.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (code == 2) {
            // yes: show the bundled sample; task 7 points the intent at it and task 10 opens it
            activity.getSettings().showPreview = true;
            // The handler runs posts in order, so steps 25, 7 and 10 run one after another, with
            // showPreview already set.
            activity.getUiHandler().post(new HdrSetupTask(activity, 25));
            activity.getUiHandler().post(new HdrSetupTask(activity, 7));
            activity.getUiHandler().post(new HdrSetupTask(activity, 10));
        } else if (code == 3) {
            // Any code other than 2 or 3 does nothing.
            activity.getUiHandler().post(new HdrSetupTask(activity, 14));
        }
        return true;
    }
}
