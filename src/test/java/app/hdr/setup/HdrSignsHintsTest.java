/*
 * Tests how MainActivity reacts to the display's HDR support and to touches: the art and labels of
 * the two brightness sliders, the yes and no signs, the clip played on the overlay surface, and
 * the seek and pause hint arrows. The HDR10 display and the EGL extension list are set before each
 * launch, since HDR is decided at startup; the extension list is restored afterwards for later
 * tests. Touch helpers build raw MotionEvents with chosen times and positions and drain the main
 * looper so posted seeks and view changes are done before the checks.
 */
package app.hdr.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.bistarma.hdrvider.MainActivity;

import gpu.ShadowGpuEgl;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.ruplauer.R;

import player.HdrPlayer;

/** The HDR probe, the yes/no signs, the overlay clip and the hint arrows, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HdrSignsHintsTest {

    static void hdr10Display() {
        // Peak 1000, average 500 and minimum 0.1 nits with HDR10; it has to come before the launch
        // to count.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayHdrCapabilities(Display.DEFAULT_DISPLAY, 1000F, 500F, 0.1F,
                Display.HdrCapabilities.HDR_TYPE_HDR10);
    }

    static int art(MainActivity activity, boolean sparkle) {
        View view = (sparkle ? activity.getControls().getSparkleSlider() : activity.getControls().getGammaSlider()).view;
        // The resource the slider's background was created from tells which art is shown.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static void touch(View view, int action, float x, float y, long time) {
        // Down time and event time are the same, and meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    @Test
    public void hdrDisplayAndExtensionsSwapTheArtShowNitsAndTheYesSignWhichOpensTheSample() {
        hdr10Display();
        MainActivity activity = OpenMediaTest.launch(new Intent(Intent.ACTION_MAIN));

        assertTrue(activity.getSettings().hdrEnabled);
        assertEquals(R.drawable.tepe_kaydirgaci, art(activity, true));
        assertEquals(R.drawable.ort_kaydirgaci, art(activity, false));
        assertEquals("1000 nits", activity.getControls().getSparkleSlider().getLabel().getText().toString());
        assertEquals("50 nits", activity.getControls().getGammaSlider().getLabel().getText().toString());
        // On an HDR display the yes sign shows and the no sign stays gone.
        assertEquals(View.VISIBLE, activity.getBinding().tabelaEvet.getVisibility());
        assertEquals(View.GONE, activity.getBinding().tabelaHayR.getVisibility());

        // task 8's reset set up the overlay surface; when the system creates it, the clip plays there
        Uri klip = Uri.parse("android.resource://org.ruplauer/2131820545");
        // Registers a 2000 ms clip with the shadow media player so preparing that resource
        // succeeds; 2000 ms is the 2000000 µs checked below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, klip), new ShadowMediaPlayer.MediaInfo(2000, 0));
        SurfaceHolder holder = activity.overlaySurfaceView.getHolder();
        HdrPlayer old = activity.hdrPlayer;
        // Calls every registered callback by hand, as the system would when the surface is
        // created.
        for (SurfaceHolder.Callback callback : shadowOf(activity.overlaySurfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.hdrPlayer.isPlaying());
        assertEquals(2000000L, activity.hdrPlayer.timeline.durationUs);
        // the player it replaces lets its media player go
        assertNotSame(old, activity.hdrPlayer);
        // The old player's mediaPlayer field is read by reflection and must be null.
        assertNull(ReflectionHelpers.getField(old, "mediaPlayer"));

        long now = SystemClock.uptimeMillis();
        touch(activity.getBinding().tabelaEvet, MotionEvent.ACTION_DOWN, 5, 5, now);
        // Down and up at the same point and time count as a tap on the yes sign.
        touch(activity.getBinding().tabelaEvet, MotionEvent.ACTION_UP, 5, 5, now);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSettings().showPreview);
        assertEquals(View.GONE, activity.getBinding().tabelaEvet.getVisibility());
        Uri renglar = Uri.parse("android.resource://org.ruplauer/drawable/renglar");
        assertEquals(renglar, activity.getPlaybackState().uri);
        assertEquals(MediaKind.Photo, activity.mediaKind);
        assertNotNull(activity.decoder.frame);
    }

    @Test
    public void withoutHdr10OrWithoutAllFourExtensionsGammaIsSdrAndTheNoSignGoesWhenTouched() {
        // Two passes: a display with no HDR, then an HDR10 display with only three of the four
        // extensions.
        for (boolean display : new boolean[] {false, true}) {
            if (display) {
                hdr10Display();
                // Set just for this launch and restored in finally, so a failing launch cannot
                // leave the short list for later tests.
                ShadowGpuEgl.extensions = "EGL_KHR_gl_colorspace EGL_EXT_gl_colorspace_display_p3 EGL_EXT_gl_colorspace_bt2020_linear";
            }
            MainActivity activity;
            try {
                activity = OpenMediaTest.launch(new Intent(Intent.ACTION_MAIN));
            } finally {
                ShadowGpuEgl.extensions = ShadowGpuEgl.HDR_EXTENSIONS;
            }
            assertFalse(activity.getSettings().hdrEnabled);
            // Without HDR the output gamma is the SDR 1 / 2.2.
            assertEquals(1 / 2.2F, activity.getSettings().gamma, 0.00001F);
            assertEquals(R.drawable.parla_kaydirgaci, art(activity, true));
            assertEquals(R.drawable.gamma_kaydirgaci, art(activity, false));
            assertEquals(View.GONE, activity.getBinding().tabelaEvet.getVisibility());
            View no = activity.getBinding().tabelaHayR;
            assertEquals(View.VISIBLE, no.getVisibility());

            // A lone ACTION_UP is enough to dismiss the no sign.
            touch(no, MotionEvent.ACTION_UP, 5, 5, SystemClock.uptimeMillis());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, no.getVisibility());
        }
    }

    static void fling(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        // Drags from (150, 440) over 20 ms, halfway at 10 ms; the idle after it lets the posted
        // seek run.
        touch(view, MotionEvent.ACTION_DOWN, 150, 440, now);
        touch(view, MotionEvent.ACTION_MOVE, 150 + dx / 2, 440 + dy / 2, now + 10);
        touch(view, MotionEvent.ACTION_UP, 150 + dx, 440 + dy, now + 20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void flingsSeekAndPauseResumeHideTheirHintsWhileATapStillTogglesTheControls() {
        // A 60 s clip, long enough for the seeks below.
        Uri clip = OpenMediaTest.video("long.mp4", 60000);
        MainActivity activity = OpenMediaTest.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(clip, "video/mp4"));
        HdrPlayer player = activity.primaryPlayer;
        View root = activity.getBinding().rootLayout;

        fling(root, 150, 0);
        // A 150 px rightward fling seeks forward by at least 10 s and hides both forward hints,
        // while the backward hint stays.
        assertTrue(player.currentPosition() >= 10000);
        assertEquals(View.GONE, activity.getBinding().ileri0.getVisibility());
        assertEquals(View.GONE, activity.getBinding().ileri0x.getVisibility());
        assertEquals(View.VISIBLE, activity.getBinding().geri0.getVisibility());

        // turned a quarter: forward is now along the ileri90 arrow (down the screen)
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "accelerometer_rotation", 1);
        activity.getControls().onOrientationChanged(90);
        // An upward drag now seeks backward: from at least 10 s it ends under 1 s, and only the
        // geri90 hints go.
        fling(root, 0, -150);
        assertTrue(player.currentPosition() < 1000);
        assertEquals(View.GONE, activity.getBinding().geri90.getVisibility());
        assertEquals(View.GONE, activity.getBinding().geri90x.getVisibility());
        assertEquals(View.VISIBLE, activity.getBinding().geri0.getVisibility());
        assertEquals(View.VISIBLE, activity.getBinding().ileri90.getVisibility());

        View playPause = activity.getControls().getPlayerControls().playPauseButton;
        // Advances the looper clock one second, running anything scheduled in that time, before
        // the pause tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        playPause.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        // Pausing hides dur and shows devam; resuming hides devam again.
        assertEquals(View.GONE, activity.getBinding().dur.getVisibility());
        assertEquals(View.VISIBLE, activity.getBinding().devam.getVisibility());
        playPause.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, activity.getBinding().devam.getVisibility());

        boolean hidden = activity.getControls().getHidden();
        long now = SystemClock.uptimeMillis();
        touch(root, MotionEvent.ACTION_DOWN, 150, 440, now);
        // A 50 ms press without movement is a tap; comparing with the state before it makes the
        // check hold whichever way the controls started.
        touch(root, MotionEvent.ACTION_UP, 150, 440, now + 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(!hidden, activity.getControls().getHidden());
    }
}
