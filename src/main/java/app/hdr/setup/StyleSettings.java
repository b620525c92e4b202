/*
 * Loads every slider position once, in the constructor, and offers put methods that write single
 * keys back. Those writes do not refresh the loaded fields. Keys for per-set values are built by
 * plain string concatenation, so a boolean becomes the text true or false inside the key.
 */
package app.hdr.setup;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The slider positions, kept in the preferences file of the state. Per-set values are stored with
 * the state's keySuffix and useFirstSet appended, index 0 holding the first set.
 */
public final class StyleSettings {
    public final Context context;
    public final HdrState state;

    public Integer[] temperatures;
    public Integer[] peakBrightnesses;
    public Integer[] midBrightnesses;
    public Integer[] gammas;
    public Integer[] lakeGains;
    public Integer[] dayGains;
    public Integer[] colorBoosts;
    public Integer[] saturationLevels;
    public Integer[] blackLevels;
    public final int[] saturations = new int[7];
    public final int[] tones = new int[7];

    public int temperature;
    public int lakeGain;
    public int dayGain;
    public int colorBoost;
    public int saturation;
    public int brightness;
    public int midBrightness;
    public int profile;
    public boolean histogramEnabled;
    public boolean neutralSelected;

    public StyleSettings(Context context, HdrState state) {
        this.context = context;
        this.state = state;
        SharedPreferences p = prefs();
        // perSet reads both sets at once. With the empty suffix it reads cBembeyatrue into index 0
        // and cBembeyafalse into index 1, and both default to 65.
        temperatures = perSet(p, "cBembeya", state.defaultTemperature);
        // 1500 is the default for both brightness levels, as it is for brightness below.
        peakBrightnesses = perSet(p, "cParlakli", 1500);
        midBrightnesses = perSet(p, "cParlakliOrta", 1500);
        gammas = perSet(p, "cGam", 0);
        lakeGains = perSet(p, "cG\u00f6l", 0);
        dayGains = perSet(p, "cG\u00fcn", 0);
        colorBoosts = perSet(p, "cBul", 0);
        saturationLevels = perSet(p, "cDoyy", 0);
        blackLevels = perSet(p, "cSiy", 0);
        // Only the current set is read here, and the key order differs from perSet: the set flag
        // comes before the mode and the suffix comes last. For example, cDoytrue3 is mode 3 of the
        // first set and is stored at index 2.
        for (int mode = 1; mode <= 7; mode++) {
            saturations[mode - 1] = p.getInt("cDoy" + state.useFirstSet + mode + state.keySuffix, 0);
            tones[mode - 1] = p.getInt("cTon" + state.useFirstSet + mode + state.keySuffix, 0);
        }
        // This is the same key that HdrState reads and multiplies by 100 into kelvin.
        temperature = p.getInt("bembeya", state.defaultTemperature);
        lakeGain = p.getInt("g\u00f6l", 0);
        dayGain = p.getInt("g\u00fcn", 0);
        colorBoost = p.getInt("bul", 0);
        saturation = p.getInt("doy", 0);
        brightness = p.getInt("parlakli", 1500);
        midBrightness = p.getInt("parlakliOrta", 1500);
        profile = p.getInt("profil", 0);
        // Here the suffix comes before the set flag, as in perSet.
        histogramEnabled = p.getBoolean("histokrat" + state.keySuffix + state.useFirstSet, false);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(state.storeName, 0);
    }

    private Integer[] perSet(SharedPreferences p, String key, int fallback) {
        return new Integer[] {p.getInt(key + state.keySuffix + true, fallback), p.getInt(key + state.keySuffix + false, fallback)};
    }

    public void putInt(String key, int value) {
        // Each put opens its own editor and applies at once. apply updates the in-memory values
        // immediately and writes to disk in the background.
        prefs().edit().putInt(key, value).apply();
    }

    /** Stores a value of the current set. */
    public void putCustomInt(String key, int value) {
        // Builds the key the same way perSet does. putCustomInt("cGam", 5) with useFirstSet true
        // writes cGamtrue, which the next load puts in gammas[0].
        putInt(key + state.keySuffix + state.useFirstSet, value);
    }

    public void putExtraInt(String key, int value) {
        // This key has no set flag, so the value is shared by both sets.
        putInt(key + state.keySuffix, value);
    }

    public void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }
}
