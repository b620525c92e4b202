package app.display.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import app.hdr.setup.HdrState;
import app.hdr.setup.TintMode;
import com.bistarma.hdrvider.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSurfaceView;
import player.HdrPlayer;
import render.VideoDecoder;

/** The main screen's controls on a MAIN launch; switches are put in the preferences first. */
@RunWith(RobolectricTestRunner.class)
public class MainControlsTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(HdrState.STORE, 0);
    private ActivityController<MainActivity> controller;
    private MainActivity m;
    private RotationUiController c;

    private void launch(boolean hdrDisplay, String... switches) {
        if (hdrDisplay) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayHdrCapabilities(Display.DEFAULT_DISPLAY, 1000f, 500f, 0f, Display.HdrCapabilities.HDR_TYPE_HDR10);
        }
        for (String name : switches) {
            prefs.edit().putBoolean(name, true).commit();
        }
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        m = controller.get();
        idle();
        c = m.getControls();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String label(SliderControl s) {
        return s.getLabel().getText().toString();
    }

    private static String at(SliderControl... sliders) {
        StringBuilder text = new StringBuilder();
        for (SliderControl s : sliders) {
            text.append(s.seekBar.getProgress()).append(' ');
        }
        return text.toString().trim();
    }

    private String ints(String... keys) {
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(prefs.getInt(key, 99)).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void noiseButtonSwitchesTheNoiseOffAndTellsTheDecoder() {
        prefs.edit().putFloat("noyyys", 0.01f).commit();
        launch(false, "extraSlidersEnabled", "noiseButtonEnabled");
        ButtonControl noise = c.getParasiteButton();
        assertTrue(noise.active);
        int frames = m.decoder.frameRequests;
        noise.view.performClick();
        idle();
        assertFalse(noise.active);
        assertEquals(0f, m.decoder.noiseLevel, 0f);
        assertEquals(frames + 1, m.decoder.frameRequests);
        assertEquals(0, m.aspectMode);
    }
}
