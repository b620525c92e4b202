/*
 * Holds every setting and live flag as plain public fields. The no-argument constructor keeps the
 * field defaults. The Context constructor reads the boolean switches, two levels and the
 * temperature from the preferences file, and leaves everything else at its default. Nothing is
 * written back here; other classes store values under the same keys.
 */
package app.hdr.setup;

import android.content.Context;
import android.content.SharedPreferences;

import report.ErrorReporter;

/**
 * The app's settings and live state, one object shared by the controls and the setup tasks;
 * RenderBuffer hands the colour LUT its part as Preferences. Switches and stored levels are read
 * from the preferences file named by storeName.
 */
public final class HdrState {
    /**
     * The file name used by every reader and writer of these settings.
     */
    public static final String STORE = "se\u00e7im_dosya";

    public final String storeName = STORE;
    /**
     * The suffix is empty, so the per-set keys in StyleSettings end in just the set flag.
     */
    public final String keySuffix = "";
    public final String errorTag = "HDR";
    public final ErrorReporter reporter = new ErrorReporter();

    // switches, kept by SettingsActivity under the field's name ("kalib" for the calibration mode)
    public boolean filterMode;
    public boolean showMainSliders;
    public boolean extraSlidersEnabled;
    public boolean sharpenEnabled;
    public boolean localContrastEnabled;
    public boolean volumeEnabled;
    public boolean histogramEnabled;
    public boolean noiseEnabled;
    public boolean tintEnabled;
    public boolean noiseButtonEnabled;
    public boolean rotationLocked;
    public boolean startMuted;
    public boolean hdrActive;
    public boolean hdrOutput;
    public boolean useImageDecoder;
    public boolean forceDecode;
    public boolean useLab;
    public boolean adsRemoved;

    public boolean hdrEnabled;
    public boolean showPreview;
    public boolean primaryOverlayShown = true;
    /**
     * Picks which set StyleSettings reads and writes; true means the first set, which is kept at
     * index 0.
     */
    public boolean useFirstSet = true;
    /**
     * Set elsewhere and cleared by SettingsTask code 6 once the rotation is applied.
     */
    public boolean rotationChanged;

    public int kelvin = 6500;
    /**
     * The temperature in hundreds of kelvin; 65 matches kelvin's default of 6500.
     */
    public int defaultTemperature = 65;
    public int rotation;
    public int targetRotation;
    public int rotationOffset;
    public int extraRotation;

    public float peakBrightness = 1.0F;
    public float midBrightness = 1.0F;
    public float gamma = 2.2F;
    public float tint;
    public float blackLift;
    public float lakeGain;
    public float dayGain;
    public float colorBoost;
    public float saturation;
    public float negativeSaturation;
    public float sharpness;
    public float noiseLevel;
    public float histogramEq;
    public float claheStrength;
    /**
     * 1 is normal speed, and SettingsTask code 5 hands this value to the player.
     */
    public float playbackSpeed = 1.0F;
    public float brightnessLevel;

    public TintMode tintMode;
    public String mediaPath;

    public HdrState() {
    }

    public HdrState(Context context) {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences p = context.getSharedPreferences(storeName, 0);
        filterMode = p.getBoolean("kalib", false);
        showMainSliders = p.getBoolean("showMainSliders", false);
        extraSlidersEnabled = p.getBoolean("extraSlidersEnabled", false);
        sharpenEnabled = p.getBoolean("sharpenEnabled", false);
        localContrastEnabled = p.getBoolean("localContrastEnabled", false);
        volumeEnabled = p.getBoolean("volumeEnabled", false);
        histogramEnabled = p.getBoolean("histogramEnabled", false);
        noiseEnabled = p.getBoolean("noiseEnabled", false);
        tintEnabled = p.getBoolean("tintEnabled", false);
        noiseButtonEnabled = p.getBoolean("noiseButtonEnabled", false);
        rotationLocked = p.getBoolean("rotationLocked", false);
        startMuted = p.getBoolean("startMuted", false);
        hdrActive = p.getBoolean("hdrActive", false);
        hdrOutput = p.getBoolean("hdrOutput", false);
        useImageDecoder = p.getBoolean("useImageDecoder", false);
        forceDecode = p.getBoolean("forceDecode", false);
        useLab = p.getBoolean("useLab", false);
        adsRemoved = p.getBoolean("adsRemoved", false);
        // Only these two levels are read here; the other floats keep their defaults.
        sharpness = p.getFloat("kesski", 0.0F);
        noiseLevel = p.getFloat("noyyys", 0.0F);
        // The value is stored in hundreds and scaled here. A stored 50 gives 5000 K, and a missing
        // value falls back to 65, which gives 6500 K.
        kelvin = p.getInt("bembeya", defaultTemperature) * 100;
    }
}
