/*
 * Works in pixels from the current display. panelSide gives the reference length, and place turns
 * fractional x and y into pixel margins from the corner named by gravity before adding the view.
 * The create methods make a view, inflate a layout or build PlayerControls, and all of them go
 * through place, so they share its margin rules.
 */
package app.hdr.setup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import app.display.settings.PlayerControls;

import com.bistarma.hdrvider.MainActivity;

import org.ruplauer.R;

import java.lang.reflect.Constructor;

/** Measures the screen and creates and places the views the controls are made of. */
public final class ServiceLayout {
    public final MainActivity activity;
    public final int spinnerLayoutId = R.layout.spinner;
    /** The kind of view createView makes for the HDR overlay. */
    public final Class<? extends View> host = android.view.SurfaceView.class;
    /**
     * Null until other code sets it; until then panelSide uses the width alone.
     */
    public Integer screenHeight;

    public ServiceLayout(MainActivity activity) {
        this.activity = activity;
    }

    public int getScreenWidth() {
        Point size = new Point();
        // getSize reports the area available to the app window, which can be smaller than the
        // physical screen.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    /** The side of the square panels: the shorter screen dimension. */
    public int panelSide() {
        int width = getScreenWidth();
        // On a 1080 x 2340 screen with screenHeight set, this gives 1080 in either orientation.
        return screenHeight == null ? width : Math.min(width, screenHeight);
    }

    /**
     * Adds the view to the layout at size width x height, x and y being margins from the corner
     * that gravity names, as fractions of the panel side.
     */
    public void place(View view, ViewGroup layout, int width, int height, int gravity, float x, float y) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
        int side = panelSide();
        // Fractions are truncated to whole pixels: x = 0.25 on a side of 1080 gives 270.
        int h = (int) (x * side);
        int v = (int) (y * side);
        // START and END are first resolved to LEFT or RIGHT using the layout's direction, so START
        // in a right-to-left layout sets the right margin.
        int horizontal = Gravity.getAbsoluteGravity(gravity, layout.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.RIGHT) {
            params.rightMargin = h;
        } else {
            params.leftMargin = h;
        }
        // Only BOTTOM uses the bottom margin. TOP, CENTER_VERTICAL and no vertical gravity all use
        // the top margin.
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            params.bottomMargin = v;
        } else {
            params.topMargin = v;
        }
        layout.addView(view, params);
    }

    public View createSpinner(Activity activity, ViewGroup layout, int layoutId, int width, int height, int gravity, float x, float y) {
        // attachToRoot is false, so the view gets no parent here and place adds it once, with its
        // own params.
        View view = activity.getLayoutInflater().inflate(layoutId, layout, false);
        place(view, layout, width, height, gravity, x, y);
        return view;
    }

    /** Fills the profile spinner with the profile names. */
    public void setupSpinner(View view, Context context) {
        // The names come from the profiller array, and the spinner_item layout serves both the
        // closed view and the drop-down.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.profiller, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        ((Spinner) view).setAdapter(adapter);
    }

    public PlayerControls createPlayerControls(Activity activity, ViewGroup layout, int width) {
        PlayerControls controls = new PlayerControls(activity);
        // The controls span the given width at wrap-content height, pinned to the bottom start
        // corner with no margin.
        place(controls, layout, width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START, 0.0F, 0.0F);
        return controls;
    }

    /** Creates a view of the given kind and adds it to the layout. */
    public View createView(Activity activity, ViewGroup layout, Class<? extends View> kind, int width, int height, int gravity) {
        try {
            // The kind must have a public constructor that takes only a Context.
            Constructor<? extends View> constructor = kind.getConstructor(Context.class);
            View view = constructor.newInstance(activity);
            place(view, layout, width, height, gravity, 0.0F, 0.0F);
            return view;
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, including an exception thrown by the constructor itself,
            // ends up as null, so callers must check the result.
            return null;
        }
    }
}
