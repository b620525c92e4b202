/*
 * Tests the main screen's controls on a fresh MainActivity per test. launch optionally gives the
 * default display HDR10 capabilities and commits boolean switches to the preference store before
 * building the activity, then drains the main looper and fetches the RotationUiController. Each
 * test moves its sliders, clicks its buttons or picks spinner entries, then checks three places:
 * slider positions and labels, the integers stored under preference keys, and the values that
 * reach settings, render buffer, renderer, decoder and player. Values a test relies on at startup
 * are committed before launch so the activity finds them while it builds its controls.
 */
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
    /**
     * JUnit builds a new instance for each test method, so this field is fetched afresh every
     * time.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(HdrState.STORE, 0);
    private ActivityController<MainActivity> controller;
    private MainActivity m;
    private RotationUiController c;

    private void launch(boolean hdrDisplay, String... switches) {
        if (hdrDisplay) {
            // Peak 1000, average 500 and minimum 0 nits with HDR10; it has to happen before the
            // activity is built to be seen at startup.
            shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayHdrCapabilities(Display.DEFAULT_DISPLAY, 1000f, 500f, 0f, Display.HdrCapabilities.HDR_TYPE_HDR10);
        }
        for (String name : switches) {
            // commit() writes synchronously, so the switch is stored before the activity reads it.
            prefs.edit().putBoolean(name, true).commit();
        }
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        m = controller.get();
        // Runs the tasks the activity posted during setup before the controls are fetched.
        idle();
        c = m.getControls();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String label(SliderControl s) {
        return s.getLabel().getText().toString();
    }

    /**
     * Joins progress values with single spaces, so several sliders are compared in one
     * assertEquals.
     */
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
            // The default 99 marks a missing key, telling it apart from a stored 0.
            text.append(prefs.getInt(key, 99)).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void colourModeButtonsSelectTheSlotAndShowItsValues() {
        // Seeds mode 3's saturation and tone so the green button has stored values to show.
        prefs.edit().putInt("cDoytrue3", 40).putInt("cTontrue3", -30).commit();
        launch(false, "kalib", "showMainSliders");
        c.getGreenButton().view.performClick();
        assertEquals(3, c.settingsController.selectedMode);
        assertEquals(2, c.settingsController.selectedSlot);
        assertTrue(c.getGreenButton().active);
        assertFalse(c.getRedButton().active);
        assertEquals("40 -30", at(c.getSaturationSlider(), c.getToneSlider()));
        c.getSaturationSlider().setValue(15);
        c.getToneSlider().setValue(-15);
        assertEquals("15 -15", ints("cDoytrue3", "cTontrue3"));
        // Matches the slot rule ColourLutTest checks for slot 0, value / 75 + 1.3: 15 / 75 + 1.3 =
        // 1.5.
        assertEquals(1.5f, m.renderBuffer.saturations[2], 1e-6f);
        assertEquals(-0.2f, m.renderBuffer.tones[2], 1e-6f);
        // moved contrast and temperature sliders keep their place when the next mode button
        // refills the sliders
        c.getGammaSlider().setValue(2250);
        c.getWarmthSlider().setValue(40);
        c.getRedButton().view.performClick();
        assertEquals("2250 40", at(c.getGammaSlider(), c.getWarmthSlider()));
        // The stored values under parlakliOrta and bembeya also stay unchanged by the mode switch.
        assertEquals("2250 40", ints("parlakliOrta", "bembeya"));
    }

    @Test
    public void mainSlidersStoreApplyLabelAndDimTheControlsInHdr() {
        launch(true);
        HdrState s = m.getSettings();
        // The HDR10 display given by launch(true) is enough here to switch HDR on.
        assertTrue(s.hdrEnabled);
        c.getWarmthSlider().setValue(40);
        // Temperature is the slider value times 100: 40 gives 4000 K, as 90 gives 9000 K below.
        assertEquals(4000, s.kelvin);
        assertEquals("4000 K", label(c.getWarmthSlider()));
        // In HDR the reference white button loses the light grey 230, 230, 230 background.
        assertNotEquals(Color.rgb(230, 230, 230), ((ColorDrawable) c.getRefWhiteButton().view.getBackground()).getColor());
        c.getShadowTuneSlider().setValue(5);
        c.getLightSlider().setValue(-3);
        c.getContrastSlider().setValue(2);
        c.getSatSlider().setValue(-2);
        c.getGammaSlider().setValue(2250);
        c.getSparkleSlider().setValue(600);
        // Each slider stores its raw integer under its own key, in the order the sliders were set
        // above.
        assertEquals("40 5 -3 2 -2 2250 600", ints("bembeya", "g\u00f6l", "g\u00fcn", "bul", "doy", "parlakliOrta", "parlakli"));
        // Tenths of the slider values: 5 gives 0.5 and -3 gives -0.3; the saturation move of -2
        // lands as -0.2 in both saturation and negativeSaturation.
        assertEquals("0.5 -0.3 0.2 -0.2 -0.2", s.lakeGain + " " + s.dayGain + " " + s.colorBoost + " " + s.saturation + " " + s.negativeSaturation);
        // mid 2250 gives 2.0 and peak 600 gives 0.05 * 400^(1/9) = 0.0973: 97 and 10 nits, dim level
        // 500 * 0.0973 * 0.7 * (1 + 0.6) = 54
        assertEquals(2.0f, m.renderer.midBrightness, 1e-5f);
        assertEquals("97 nits", label(c.getSparkleSlider()));
        assertEquals("10 nits", label(c.getGammaSlider()));
        assertEquals(54, c.getSettingsButton().dimLevel);
        c.getSpeedSlider().setValue(150);
        // Idles before checking, so any work the speed change posted to the main looper has run.
        idle();
        assertEquals("1.50x", label(c.getSpeedSlider()));
        assertEquals(1.5f, ((HdrPlayer) m.getPlayer()).speed, 0f);
    }

    @Test
    public void filterPanelSlidersStoreApplyAndLabel() {
        launch(false, "kalib");
        HdrState s = m.getSettings();
        c.getKelvinSlider().setValue(90);
        assertEquals("9000 K", label(c.getKelvinSlider()));
        c.getPeakSlider().setValue(750);
        // Peak 750 is shown as 0.50 and stored under two keys, cParlaklitrue and zirveVar, as the
        // ints check below shows.
        assertEquals("0.50", label(c.getPeakSlider()));
        c.getMidSlider().setValue(3000);
        // Mid 3000 reaches settings as 4.0, twice the 2.0 that 2250 gives the renderer in the HDR
        // test.
        assertEquals(4.0f, s.midBrightness, 1e-5f);
        c.getGammaSmallSlider().setValue(-4);
        // The small gamma slider writes slot 6 of the render buffer's gammas, in tenths: -4 gives
        // -0.4.
        assertEquals(-0.4f, m.renderBuffer.gammas[6], 1e-6f);
        c.getShadowSlider().setValue(6);
        c.getBrightSmallSlider().setValue(-5);
        c.getContrastSmallSlider().setValue(3);
        c.getSatSmallSlider().setValue(-2);
        c.getBlackSlider().setValue(3);
        assertEquals("90 750 750 3000 -4 6 -5 3 -2 3", ints("cBembeyatrue", "cParlaklitrue", "zirveVar", "cParlakliOrtatrue", "cGamtrue",
                "cG\u00f6ltrue", "cG\u00fcntrue", "cBultrue", "cDoyytrue", "cSiytrue"));
        // Shadow 6, bright -5, contrast 3 and saturation -2 each arrive as tenths; black 3
        // likewise gives the renderer's blackPoint 0.3.
        assertEquals("0.6 -0.5 0.3 -0.2", s.lakeGain + " " + s.dayGain + " " + s.colorBoost + " " + s.negativeSaturation);
        assertEquals(0.3f, m.renderer.blackPoint, 1e-6f);
    }

    @Test
    public void extraSlidersReachTheFrameProcessorAndThePlayer() {
        launch(false, "extraSlidersEnabled", "sharpenEnabled", "localContrastEnabled", "volumeEnabled", "histogramEnabled", "noiseEnabled", "tintEnabled");
        VideoDecoder d = m.decoder;
        int frames = d.frameRequests;
        // sharpen and local contrast share one state field: each task runs before the next move
        int[] values = {50, 120, 20, 100, 20};
        SliderControl[] sliders = {c.getSharpenSlider(), c.getLocalContrastSlider(), c.getHistogramSlider(), c.getClaheSlider(), c.getNoiseSlider()};
        for (int i = 0; i < 5; i++) {
            sliders[i].setValue(values[i]);
            // Idling after every move lets each decoder task finish, which also gives exactly one
            // frame request per move, frames + 5 in all.
            idle();
        }
        // The scales differ per slider: 50 gives sharpness 0.5, 120 local contrast 1.2, 20
        // histogram 0.2, while 100 on CLAHE and 20 on noise both give 0.01.
        assertArrayEquals(new float[] {0.5f, 1.2f, 0.2f, 0.01f, 0.01f}, new float[] {d.sharpness, d.localContrast, d.histogramEq, d.claheStrength, d.noiseLevel}, 1e-6f);
        assertEquals(frames + 5, d.frameRequests);
        // Sharpness is stored as a float under kesski, not as the slider's integer.
        assertEquals(0.5f, prefs.getFloat("kesski", 0), 0f);
        assertEquals("hq clahe 0.01", label(c.getClaheSlider()));
        c.getVolumeSlider().setValue(40);
        assertEquals(0.4f, ((HdrPlayer) m.getPlayer()).volume, 0f);
        assertEquals("volume 0.4", label(c.getVolumeSlider()));
        c.getTintSlider().setValue(-250);
        // Tint is hundredths: -250 gives -2.5.
        assertEquals(-2.5f, m.getSettings().tint, 0f);
        c.getGammaFineSlider().setValue(300);
        assertEquals(0.3f, m.renderBuffer.gammas[0], 1e-6f);
        assertEquals("gamma 300", label(c.getGammaFineSlider()));
        // The first click shows arayZCmd; the second hides it again and leaves arayZ1 visible.
        c.getMenuButton().view.performClick();
        assertEquals(View.VISIBLE, m.getBinding().arayZCmd.getVisibility());
        c.getMenuButton().view.performClick();
        assertEquals(View.GONE, m.getBinding().arayZCmd.getVisibility());
        assertEquals(View.VISIBLE, m.getBinding().arayZ1.getVisibility());
    }

    @Test
    public void noiseButtonSwitchesTheNoiseOffAndTellsTheDecoder() {
        // A nonzero stored noise level makes the noise button start active.
        prefs.edit().putFloat("noyyys", 0.01f).commit();
        launch(false, "extraSlidersEnabled", "noiseButtonEnabled");
        ButtonControl noise = c.getNoiseButton();
        assertTrue(noise.active);
        int frames = m.decoder.frameRequests;
        noise.view.performClick();
        idle();
        assertFalse(noise.active);
        assertEquals(0f, m.decoder.noiseLevel, 0f);
        // Switching noise off asks the decoder for one new frame and leaves aspectMode at 0.
        assertEquals(frames + 1, m.decoder.frameRequests);
        assertEquals(0, m.aspectMode);
    }

    @Test
    public void zeroButtonsResetThePanelAndExitLeavesCalibration() {
        launch(false, "kalib");
        c.getKelvinSlider().setValue(30);
        c.getPeakSlider().setValue(100);
        c.getZeroScreenButton().view.performClick();
        // Zeroing the screen puts kelvin back at 65, that is 6500 K by the times-100 rule, and
        // peak and mid at 1500.
        assertEquals("65 1500 1500", at(c.getKelvinSlider(), c.getPeakSlider(), c.getMidSlider()));
        c.getGammaSmallSlider().setValue(2);
        c.getBlackSlider().setValue(-3);
        c.getZeroColorButton().view.performClick();
        assertEquals("0 0", at(c.getGammaSmallSlider(), c.getBlackSlider()));
        c.getExitButton().view.performClick();
        idle();
        // Exit stores kalib as false and recreates the activity, whose new controls have no colour
        // buttons and an empty arayZ2.
        assertFalse(prefs.getBoolean("kalib", true));
        MainActivity recreated = controller.get();
        assertNotEquals(m, recreated);
        assertNull(recreated.getControls().getRedButton());
        assertEquals(0, recreated.getBinding().arayZ2.getChildCount());
    }

    @Test
    public void resetSetsUpTheOverlayAndRotateCyclesTheRenderer() {
        launch(false);
        ViewGroup root = m.getBinding().rootLayout;
        c.getResetButton().view.performClick();
        // The reset first switches the decoder state off; the idle below lets it come back on.
        assertFalse(m.decoderState.active);
        assertEquals(TintMode.Neutral, m.getSettings().tintMode);
        assertSame(root, m.overlaySurfaceView.getParent());
        assertTrue(((ShadowSurfaceView.FakeSurfaceHolder) m.overlayHolder).getCallbacks().contains(m));
        // arayZ1 is moved to the last child of the root, so it draws over the newly added overlay
        // surface.
        assertSame(m.getBinding().arayZ1, root.getChildAt(root.getChildCount() - 1));
        idle();
        assertTrue(m.decoderState.active);
        // Four clicks run through -270, -180, -90 and back to 0, a quarter turn each, ending a
        // full cycle.
        for (int rotation : new int[] {-270, -180, -90, 0}) {
            c.getRotateButton().view.performClick();
            idle();
            assertEquals(rotation, m.renderer.rotation);
        }
    }

    @Test
    public void buttonsZeroSpeedToggleHistogramAndPanelAndReapplyTheProfile() {
        launch(false);
        c.getSpeedSlider().setValue(200);
        c.getSpeedZeroButton().view.performClick();
        // Speed zero puts the slider back at 100, that is 1.00x.
        assertEquals("100", at(c.getSpeedSlider()));
        int frames = m.decoder.frameRequests;
        c.getHisteriButton().view.performClick();
        idle();
        // The histogram button stores histokrattrue, enables the decoder's histogram and asks for
        // one frame.
        assertTrue(prefs.getBoolean("histokrattrue", false));
        assertTrue(m.decoder.histogramEnabled);
        assertEquals(frames + 1, m.decoder.frameRequests);
        View menu = c.getMenuToggleButton().view;
        menu.performClick();
        menu.performClick();
        // As a toggle, two clicks leave arayZ1 gone and a third shows it.
        assertEquals(View.GONE, m.getBinding().arayZ1.getVisibility());
        menu.performClick();
        assertEquals(View.VISIBLE, m.getBinding().arayZ1.getVisibility());
        c.getProfileSpinner().setSelection(1);
        idle();
        c.getContrastSlider().setValue(4);
        c.getScreenZeroButton().view.performClick();
        // Under profile 1 the screen-zero button returns contrast to 0 but gamma to 912, so the
        // zero values come from the profile.
        assertEquals("0 912", at(c.getContrastSlider(), c.getGammaSlider()));
    }

    @Test
    public void profileSpinnerSetsTheSlidersButNotOnItsFirstEvent() {
        // The stored profile 3 and shadow value 3 are in place before launch; the spinner's first
        // selection event, fired at startup, must not overwrite the sliders.
        prefs.edit().putInt("profil", 3).putInt("cG\u00f6ltrue", 3).commit();
        launch(false);
        android.widget.Spinner spinner = c.getProfileSpinner();
        // Sparkle still holds 1500, showing the startup selection event was ignored.
        assertEquals("1500", at(c.getSparkleSlider()));
        spinner.setSelection(4);
        idle();
        assertEquals("4", ints("profil"));
        assertEquals("-1 -2 -1 1500 2000", at(c.getShadowTuneSlider(), c.getLightSlider(), c.getContrastSlider(), c.getSparkleSlider(), c.getGammaSlider()));
        spinner.setSelection(6);
        idle();
        // Profile 6 gives shadow 3 and sparkle 1500; profile 5 below turns useFirstSet off and
        // gives 8 and 500.
        assertEquals("3 1500", at(c.getShadowTuneSlider(), c.getSparkleSlider()));
        spinner.setSelection(5);
        idle();
        assertFalse(m.getSettings().useFirstSet);
        assertEquals("8 500", at(c.getShadowTuneSlider(), c.getSparkleSlider()));
    }

    @Test
    public void aTapHidesAndRevealsTheControlsAndOrientationTurnsThePanels() {
        launch(false);
        View menu = c.getMenuToggleButton().view;
        menu.performClick();
        m.getBinding().rootLayout.performClick();
        // A tap on the root hides the controls, the menu toggle and arayZ1, and turns the toggle
        // inactive; a second tap shows the menu toggle again.
        assertTrue(c.getHidden());
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.GONE, m.getBinding().arayZ1.getVisibility());
        assertFalse(c.getMenuToggleButton().active);
        m.getBinding().rootLayout.performClick();
        assertFalse(c.getHidden());
        assertEquals(View.VISIBLE, menu.getVisibility());
        c.onOrientationChanged(90);
        // With auto-rotate not switched on in system settings, a 90 degree turn leaves the panels
        // unrotated.
        assertEquals(0f, m.getBinding().arayZ1.getRotation(), 0f);
        Settings.System.putInt(m.getContentResolver(), "accelerometer_rotation", 1);
        c.onOrientationChanged(90);
        // With auto-rotate on, the panels turn against the device: 90 gives -90 and 180 gives
        // -180.
        assertEquals(-90f, m.getBinding().arayZ1.getRotation(), 0f);
        c.onOrientationChanged(180);
        assertEquals(-180f, m.getBinding().arayZCmd.getRotation(), 0f);
    }
}
