/*
 * Reads EXTRA_STREAM with the class-typed overload on API 33 and later, and the untyped one
 * before.
 */
package intents;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

public final class IntentUtils {
    private IntentUtils() {
    }

    /** The EXTRA_STREAM of a SEND intent, or null. */
    public static Parcelable getStreamUri(Intent intent) {
        // The typed overload exists only from API 33, so older devices use the untyped call.
        if (Build.VERSION.SDK_INT >= 33) {
            return intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        }
        // Declared as Parcelable; MainActivity casts the result to Uri.
        return intent.getParcelableExtra(Intent.EXTRA_STREAM);
    }
}
