// Stand-in for the androidx activity library: an activity-result launcher (launch = startActivityForResult).
package androidx.activity.result;

import android.app.Activity;
import android.content.Intent;

public final class ActivityResultLauncher {
    private final Activity activity;
    private final int requestCode;

    public ActivityResultLauncher(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** Launches intent; the result comes back to the activity's onActivityResult with requestCode. */
    public void launch(Intent intent) {
        // The androidx launcher instead delivers results to its registered callback.
        activity.startActivityForResult(intent, requestCode);
    }
}
