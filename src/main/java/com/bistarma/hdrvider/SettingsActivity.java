/*
 * Builds a scrolling column of switches from SWITCHES, each reading and writing a boolean
 * preference under its key. A toggle is written at once with apply, and a key never set shows as
 * off. Pressing back starts MainActivity with the same data, type and action as this screen's
 * intent. FLAG_ACTIVITY_CLEAR_TOP without single-top makes an existing main screen in the task be
 * finished and created anew, so it reads the changed switches.
 */
package com.bistarma.hdrvider;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import app.hdr.setup.HdrState;

/**
 * The switches the main screen is built with, kept in the app's preferences. Going back starts
 * the main screen again with the data, type and action this screen was opened with.
 */
public class SettingsActivity extends Activity {
    /** Preference key and label of each switch; "kalib" is the calibration (filter) mode. */
    public static final String[][] SWITCHES = {
            {"kalib", "Calibration mode"},
            {"showMainSliders", "Main sliders in calibration mode"},
            {"extraSlidersEnabled", "Extra sliders"},
            {"sharpenEnabled", "Sharpen slider"},
            {"localContrastEnabled", "Local contrast slider"},
            {"volumeEnabled", "Volume slider"},
            {"histogramEnabled", "Histogram sliders"},
            {"noiseEnabled", "Noise slider"},
            {"tintEnabled", "Tint slider"},
            {"noiseButtonEnabled", "Noise button"},
            {"rotationLocked", "Lock rotation"},
            {"startMuted", "Start muted"},
            {"hdrActive", "Skip the HDR probe"},
            {"hdrOutput", "10-bit HDR output"},
            {"useImageDecoder", "Image decoder"},
            {"forceDecode", "Always decode frames"},
            {"useLab", "Lab colour curves"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = getSharedPreferences(HdrState.STORE, 0);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (String[] entry : SWITCHES) {
            Switch toggle = new Switch(this);
            toggle.setText(entry[1]);
            // The key is stored as the tag, so a switch can be found by its preference key.
            toggle.setTag(entry[0]);
            toggle.setChecked(prefs.getBoolean(entry[0], false));
            // Each listener captures its own entry and writes only that key.
            toggle.setOnCheckedChangeListener((view, checked) -> prefs.edit().putBoolean(entry[0], checked).apply());
            list.addView(toggle);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setDataAndType(getIntent().getData(), getIntent().getType());
        intent.setAction(getIntent().getAction());
        // A stale MainActivity is not kept: the one in the task is cleared and started again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
