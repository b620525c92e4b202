/*
 * Covers three MainActivity features. The first is the ad-removal buttons, gated by BillingStore's
 * paid flag. The second is the settings screen, which carries the opened media's intent there and
 * back. The third is a refresh timer that starts only when the firebase.test.lab system setting is
 * true. Each test launches through start, which idles the main looper after setup. The paid flag
 * is static, so unpaid clears it after every test to keep later tests unpaid.
 */
package com.bistarma.hdrvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;

import app.display.settings.ButtonControl;
import app.display.settings.RotationUiController;
import app.hdr.setup.HdrState;
import billing.BillingStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.ruplauer.R;

@RunWith(RobolectricTestRunner.class)
public class StoreSettingsTimerTest {

    @After
    public void unpaid() {
        BillingStore.setPaidForTest(false);
    }

    private static ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void unpaidClicksKeepTheAdsAndAPaidPurchaseRemovesThemForGood() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        RotationUiController controls = activity.getControls();
        View banner = activity.getBinding().nakdiver;
        // Both the ads-off and the restore-purchase buttons are tried while unpaid.
        ButtonControl[] adButtons = {controls.getAdsOffButton(), controls.getRestorePurchaseButton()};
        for (ButtonControl button : adButtons) {
            button.view.performClick();
            // Each unpaid click shows the ödenmedi string and leaves the button visible.
            assertEquals(activity.getString(R.string.ödenmedi), ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, button.view.getVisibility());
        }
        SharedPreferences prefs = activity.getSharedPreferences(HdrState.STORE, 0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Neither the in-memory setting nor the stored adsRemoved flag has been set.
        assertFalse(activity.getSettings().adsRemoved || prefs.getBoolean("adsRemoved", false));

        BillingStore.setPaidForTest(true);
        // Once paid, one click on the ads-off button is enough. It sets adsRemoved in the settings
        // and in the HdrState.STORE preferences, and hides the banner and both buttons.
        adButtons[0].view.performClick();
        assertTrue(activity.getSettings().adsRemoved && prefs.getBoolean("adsRemoved", false));
        for (View view : new View[] {banner, adButtons[0].view, adButtons[1].view}) {
            assertEquals(View.GONE, view.getVisibility());
        }

        // A fresh launch reads the stored flag and creates neither button, so the removal lasts
        // across activities.
        RotationUiController next = start(new Intent(Intent.ACTION_MAIN)).get().getControls();
        assertNull(next.getAdsOffButton());
        assertNull(next.getRestorePurchaseButton());
    }

    @Test
    public void settingsScreenKeepsTheIntentAndBackRebuildsTheMainScreenWithTheNewSwitches() throws Exception {
        // Writes a real 4 by 4 PNG file, so the rebuilt activity can report the picture's width.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(png), "image/png");
        MainActivity main = start(view).get();
        // There is no sharpen slider while its switches are off.
        assertNull(main.getControls().getSharpenSlider());

        // Button 7 of the controls' button array opens SettingsActivity.
        main.getControls().getButtonArray()[7].view.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        assertSameMedia(view, opened);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        // Each switch is found by its preference key, used as its view tag. The clicks turn both
        // on, as the assertions on the rebuilt activity show.
        for (String key : new String[] {"extraSlidersEnabled", "sharpenEnabled"}) {
            ((Switch) settings.getWindow().getDecorView().findViewWithTag(key)).performClick();
        }
        // Back in SettingsActivity starts a MainActivity intent that carries the same media.
        settings.onBackPressed();
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertSameMedia(view, back);

        MainActivity rebuilt = start(back).get();
        assertTrue(rebuilt.getSettings().extraSlidersEnabled && rebuilt.getSettings().sharpenEnabled);
        assertNotNull(rebuilt.getControls().getSharpenSlider());
        // videoWidth 4 shows the rebuilt activity reopened the PNG from the carried intent.
        assertEquals(4, rebuilt.videoWidth);
    }

    /**
     * Compares only the data URI, MIME type and action of the two intents.
     */
    private static void assertSameMedia(Intent expected, Intent actual) {
        assertEquals(expected.getData(), actual.getData());
        assertEquals(expected.getType(), actual.getType());
        assertEquals(expected.getAction(), actual.getAction());
    }

    @Test
    public void testLabSettingRunsTheRefreshTimerOnTheUiThreadAndOnlyThen() throws Exception {
        // Counts the live java.util.Timer threads (named Timer-N) before any launch, because
        // earlier tests may have left some running.
        int timers = timerThreads();
        ActivityController<MainActivity> plain = start(new Intent(Intent.ACTION_MAIN));
        // Without the setting, no timer thread starts.
        assertEquals(timers, timerThreads());
        plain.destroy();

        // Setting firebase.test.lab to "true" in the system settings is what turns the timer on.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "firebase.test.lab", "true");
        ActivityController<MainActivity> lab = start(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = lab.get();
        assertEquals(timers + 1, timerThreads());
        // A tap on the root layout hides the controls.
        activity.getBinding().rootLayout.performClick();
        assertTrue(activity.getControls().getHidden());
        int frames = activity.renderer.frames;
        // Waits up to 6 s of real time, sleeping 50 ms and then idling the main looper each turn.
        // The timer runs on its own thread, and its UI-thread work runs only when the paused main
        // looper is idled.
        for (long end = System.currentTimeMillis() + 6000; activity.getControls().getHidden() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The timer showed the controls again and more frames were drawn.
        assertFalse(activity.getControls().getHidden());
        assertTrue(activity.renderer.frames > frames);
        lab.destroy();
    }

    private static int timerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only live threads named in the JDK Timer pattern are counted.
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                count++;
            }
        }
        return count;
    }
}
