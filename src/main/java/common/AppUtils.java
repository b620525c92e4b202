/*
 * Static helpers: Android log calls under one tag, and a close step for finally blocks that keeps
 * the block's own exception as the primary one.
 */
package common;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/** Logging and stream helpers shared by the app. */
public final class AppUtils {
    private static final String TAG = "HDR";

    /**
     * Holds only static members and is never instantiated.
     */
    private AppUtils() {
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    /** Logs a value under its name. */
    public static void logValue(String value, String name) {
        // For example, logValue("3", "step") logs "step 3" at info level.
        Log.i(TAG, name + " " + value);
    }

    /** Closes the stream after a block; a failure to close is added to the block's own failure. */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        // A null stream needs no closing.
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            // With no earlier failure, a close failure is thrown to the caller.
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            // Here the close failure is attached to cause rather than thrown, so the block's
            // failure stays the one the caller throws.
            cause.addSuppressed(closeFailure);
        }
    }
}
