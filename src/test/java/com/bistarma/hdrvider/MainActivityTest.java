/*
 * Launches MainActivity with a plain MAIN intent. It checks that startup builds the controls,
 * player, renderer and texture, and that the settings controller is bound to this activity. Moving
 * the warmth slider to 50 must give 5000 kelvin in the settings, so slider value times 100 is the
 * colour temperature.
 */
package com.bistarma.hdrvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.display.settings.RotationUiController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainLaunchBuildsTheControlsAndTheSettingsControllerListens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RotationUiController controls = activity.getControls();
        assertNotNull(controls.getWarmthSlider());
        assertSame(activity, controls.settingsController.activity);
        assertNotNull(activity.getPlayer());
        assertNotNull(activity.renderer);
        assertNotNull(activity.texture);

        controls.getWarmthSlider().setValue(50);
        assertEquals(5000, activity.getSettings().kelvin);
    }
}
