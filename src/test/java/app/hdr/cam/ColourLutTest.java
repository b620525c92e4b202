/*
 * Checks the colour LUT built by RenderBuffer and CamToneMapper: a 33-point grid per axis stored
 * as four floats per entry with red fastest. One test launches the app and shows the renderer
 * shares the buffer's active LUT, which grey keeps neutral and which saturation, temperature, tint
 * and peak sliders each change. The rest build buffers and mappers directly: neutral SDR entries
 * equal their grid coordinates, one slot's saturation leaves colours outside its hue band
 * untouched, the HDR Lab path maps white to the scaled peak, and temperature with tint shifts the
 * mapper's own white point.
 */
package app.hdr.cam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.ColorSpace;
import android.os.Looper;

import app.display.settings.SliderControl;
import app.hdr.setup.HdrState;
import app.hdr.setup.Preferences;

import com.bistarma.hdrvider.MainActivity;

import java.nio.FloatBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColourLutTest {

    // channel c of the LUT entry for grid point (i, j, k), red fastest
    private static float at(FloatBuffer lut, int i, int j, int k, int c) {
        // Strides follow from 33 points of 4 floats: j steps 132 and k steps 33 * 132 = 4356, so
        // (16, 16, 16) starts at 69696 + 2112 + 64 = 71872.
        return lut.get(k * 4356 + j * 132 + i * 4 + c);
    }

    private static void assertEntry(FloatBuffer lut, int i, int j, int k, float r, float g, float b, float delta) {
        assertEquals(r, at(lut, i, j, k, 0), delta);
        assertEquals(g, at(lut, i, j, k, 1), delta);
        assertEquals(b, at(lut, i, j, k, 2), delta);
        // Alpha is always exactly 1.
        assertEquals(1f, at(lut, i, j, k, 3), 0f);
    }

    @Test
    public void plainLaunchGivesANeutralLutAndTheSlidersReachTheLutOfTheTexture() {
        RuntimeEnvironment.getApplication().getSharedPreferences(HdrState.STORE, 0).edit()
                .putBoolean("kalib", true).putBoolean("extraSlidersEnabled", true).putBoolean("tintEnabled", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RenderBuffer buffer = activity.renderBuffer;
        // the output gamma 1/2.2 stays out of the LUT, whose own gamma is 2.2
        assertEquals(1 / 2.2f, activity.getSettings().gamma, 1e-6f);
        // The renderer holds the buffer's active FloatBuffer object itself, not a copy.
        assertSame(buffer.activeBuffer, activity.renderer.lut);
        // Point 16 of 32 is 0.5 on each axis, so neutral grey maps to itself.
        assertEntry(activity.renderer.lut, 16, 16, 16, 0.5f, 0.5f, 0.5f, 0.002f);
        float red = at(buffer.activeBuffer, 20, 8, 8, 0);
        float blue = at(buffer.activeBuffer, 8, 20, 28, 2);

        activity.getControls().getSaturationSlider().setValue(45);
        shadowOf(Looper.getMainLooper()).idle();
        // Slot 0's saturation is value / 75 + 1.3: 45 gives 1.9.
        assertEquals(45 / 75f + 1.3f, buffer.saturations[0], 1e-6f);
        assertSame(buffer.activeBuffer, activity.renderer.lut);
        assertTrue(at(activity.renderer.lut, 20, 8, 8, 0) > red);
        // The blue sample lies outside slot 0's hue band, so it stays bit for bit the same while
        // the red sample grows.
        assertEquals(blue, at(activity.renderer.lut, 8, 20, 28, 2), 0f);

        // temperature, tint and peak brightness each move the LUT of the texture
        SliderControl[] sliders = {activity.getControls().getKelvinSlider(), activity.getControls().getTintSlider(), activity.getControls().getPeakSlider()};
        int[] values = {40, 300, 750};
        for (int i = 0; i < 3; i++) {
            float[] before = new float[buffer.activeBuffer.capacity()];
            // The bulk get moves the buffer's position; rewind puts it back so the next bulk read
            // starts at 0.
            buffer.activeBuffer.get(before).rewind();
            sliders[i].setValue(values[i]);
            shadowOf(Looper.getMainLooper()).idle();
            float[] after = new float[before.length];
            activity.renderer.lut.get(after).rewind();
            assertFalse("slider " + i, Arrays.equals(before, after));
        }
    }

    @Test
    public void sdrPathGivesBackInGamutColoursAndOneSlotsSaturationActsOnlyInItsSector() {
        RenderBuffer buffer = new RenderBuffer(new HdrState());
        FloatBuffer lut = buffer.activeBuffer;
        // Each coordinate is index / 32: (24, 12, 8) gives 0.75, 0.375, 0.25.
        assertEntry(lut, 24, 12, 8, 0.75f, 0.375f, 0.25f, 0.002f);
        assertEntry(lut, 8, 20, 28, 0.25f, 0.625f, 0.875f, 0.002f);
        assertEntry(lut, 16, 16, 16, 0.5f, 0.5f, 0.5f, 0.002f);
        assertEntry(lut, 32, 32, 32, 1f, 1f, 1f, 0.002f);
        assertEntry(lut, 0, 0, 0, 0f, 0f, 0f, 0.002f);
        float[] neutral = new float[lut.capacity()];
        lut.get(neutral).rewind();

        // slot 0 is the sector 0..60; its blend bands reach 73 and down to 347
        buffer.saturations[0] = 2f;
        // Changing a saturation has no effect on the LUT until rebuild runs.
        buffer.rebuild();
        CamToneMapper lab = new CamToneMapper();
        for (int x = 0; x < neutral.length; x += 4) {
            // Turns the flat index back into grid coordinates: x / 4 % 33 is i, x / 132 % 33 is j,
            // x / 4356 is k, each divided by 32.
            lab.jchFromRgb(x / 4 % 33 / 32f, x / 132 % 33 / 32f, x / 4356 / 32f);
            // Only hues strictly outside the blend band are checked, and there the channel sum
            // must match exactly.
            if (lab.getLch()[2] > 73f && lab.getLch()[2] < 347f)
                assertEquals("hue " + lab.getLch()[2], neutral[x] + neutral[x + 1] + neutral[x + 2],
                        lut.get(x) + lut.get(x + 1) + lut.get(x + 2), 0f);
        }
        // (20, 8, 8) is the red 0.625, 0.25, 0.25; doubled saturation pushes red above 0.63 and
        // green below 0.24.
        assertTrue(at(lut, 20, 8, 8, 0) > 0.63f);
        assertTrue(at(lut, 20, 8, 8, 1) < 0.24f);
    }

    @Test
    public void hdrLabPathMapsWhiteToThePeakAndBlackToZero() {
        HdrState settings = new HdrState();
        settings.useLab = true;
        settings.hdrEnabled = true;
        settings.peakBrightness = 0.5f;
        FloatBuffer lut = new RenderBuffer(settings).activeBuffer;

        // white goes to rangeHigh[2] = 0.1 * 12.5 * 940 / 1023 * brightness
        float peak = 0.5f * 1.25f * 940 / 1023f;
        assertEntry(lut, 32, 32, 32, peak, peak, peak, 0.002f);
        // Black must be zero to 1e-6, far tighter than the other checks.
        assertEntry(lut, 0, 0, 0, 0f, 0f, 0f, 1e-6f);
    }

    @Test
    public void temperatureAndTintMoveTheWhitePointAlongTheDaylightLocus() {
        Preferences settings = new Preferences();
        settings.colorTemperature = 5000;
        settings.tint = 0.3f;
        float[] one = new float[7];
        Arrays.fill(one, 1f);
        CamToneMapper mapper = new CamToneMapper();
        // Passes the grid size 33, the preferences and six seven-entry arrays, two of them all
        // ones.
        mapper.configure(new Object[] {33, settings, new float[7], one, one, new float[7], new float[7], new float[7]});

        // 5000 K lies at x 0.3457, y 0.3586; tint 0.3 adds 0.01 to x and takes 0.015 from y
        assertEquals(0.3557f, mapper.getWhitePoint()[0], 0.0003f);
        assertEquals(0.3436f, mapper.getWhitePoint()[1], 0.0003f);
        // 143744 is 32 * 4356 + 32 * 132 + 32 * 4, the red channel of white, which the shifted
        // white point moves away from 1.
        assertNotEquals(1f, mapper.getLut()[143744], 0.05f);
        // the white point is the mapper's own; the shared D65 of every other colour space stays
        assertArrayEquals(new float[] {0.31271f, 0.32902f}, ColorSpace.ILLUMINANT_D65, 0f);
    }
}
