/*
 * Null-tolerant helpers that show or hide a view and put a Porter-Duff colour filter on a view's
 * background or on any drawable, doing nothing when the view or drawable is null.
 */
package ui;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static void hide(View view) {
        if (view != null) {
            // GONE rather than INVISIBLE, so the view also gives up its layout space.
            view.setVisibility(View.GONE);
        }
    }

    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /** Tints the view's background with the colour in the given mode. */
    public static void tintView(View view, int color, PorterDuff.Mode mode) {
        if (view != null) {
            // A view with no background gives a null drawable, which tintDrawable skips.
            tintDrawable(view.getBackground(), color, mode);
        }
    }

    public static void tintDrawable(Drawable drawable, int color, PorterDuff.Mode mode) {
        if (drawable != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(color, mode));
        }
    }
}
