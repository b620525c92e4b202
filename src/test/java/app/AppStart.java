/*
 * Runs the app inside one Robolectric test: builds MainActivity from a MAIN or VIEW intent picked
 * by system properties, lets the main looper drain, then draws the decor view into a bitmap saved
 * as PNG. It then prints the intent, the activity's media kind, HDR switch and playing URI, and
 * walks the view tree to list visible text. The walk fills a shared two-slot counter, and the test
 * fails unless at least one visible SeekBar was found.
 */
package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bistarma.hdrvider.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app with Robolectric as the host: a MAIN launch, or a VIEW of the file and MIME type
 * given as -Dstart.file and -Dstart.type. Prints what the screen shows and writes
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // An empty default means a plain MAIN launch unless start.file is given.
        String file = System.getProperty("start.file", "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (!file.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW);
            // A relative path is resolved against the working directory before it becomes a file:
            // URI; the type falls back to image/jpeg.
            intent.setDataAndType(Uri.fromFile(new File(file).getAbsoluteFile()), System.getProperty("start.type", "image/jpeg"));
        }
        // setup() takes the activity through creation to a visible, resumed state; the idle that
        // follows runs tasks posted during startup, so the screenshot and printout show their
        // effect.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out: a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; if target does not exist the FileOutputStream
        // constructor throws.
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("intent: " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
        System.out.println("media kind: " + activity.mediaKind + ", HDR: " + activity.getSettings().hdrEnabled
                + ", playing: " + activity.getPlaybackState().uri);
        // Slot 0 counts visible views and slot 1 visible SeekBars; an array lets the recursive
        // print add to both.
        int[] counts = new int[2];
        print(root, counts);
        System.out.println("shown: " + counts[0] + " views, " + counts[1] + " sliders; screenshot: " + png.getAbsolutePath());
        assertTrue(counts[1] > 0);
    }

    private static void print(View view, int[] counts) {
        // A hidden view prunes its whole subtree: its children are neither counted nor printed,
        // even when they are VISIBLE themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        counts[0]++;
        if (view instanceof android.widget.SeekBar) {
            counts[1]++;
        }
        // Buttons are TextViews too, so their captions are printed along with plain labels.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        // Depth-first and parent before children, so the printout follows the layout's nesting
        // order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), counts);
            }
        }
    }
}
