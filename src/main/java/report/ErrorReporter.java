/*
 * Logs an error under the given tag and shows it in a dialog; also writes single preference values
 * asynchronously with apply.
 */
package report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

/** Shows errors to the user and writes single values into a preferences file. */
public final class ErrorReporter {

    public static void showError(Activity activity, String title, String message, String tag) {
        Log.e(tag, message);
        // A finishing activity gets only the log entry, with no dialog.
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /**
     * The boxed value is unboxed, so null throws NullPointerException; storeName picks the
     * preferences file.
     */
    public static void putBoolean(Context context, String key, Boolean value, String storeName) {
        context.getSharedPreferences(storeName, 0).edit().putBoolean(key, value).apply();
    }

    public static void putFloat(Context context, String key, Float value, String storeName) {
        context.getSharedPreferences(storeName, 0).edit().putFloat(key, value).apply();
    }
}
