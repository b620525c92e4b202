/*
 * Connects the player's settings screen to the shared HdrState and StyleSettings objects, to the
 * renderer and to MainActivity. One instance is the click, seek-bar and spinner listener for every
 * control. Each callback finds its control by comparing the event's view with each control's view
 * in a fixed order, and the first match wins. Slider changes write the stored preference and the
 * live state, then ask the activity to rebuild its shader and redraw. Button clicks select one of
 * seven tone slots, apply presets, rotate or resize the surface, and write or load a settings
 * backup. updateSliders pushes stored values back onto the sliders, so the per-set arrays must be
 * filled before it runs.
 */
package app.display.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Xml;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.hdr.cam.RenderBuffer;
import render.VideoDecoder;
import util.MathUtils;
import panel.PanelController;
import player.HdrPlayer;
import common.AppUtils;
import app.hdr.setup.MediaKind;
import app.hdr.setup.HdrState;
import app.hdr.setup.PanelTask;
import app.hdr.setup.PurchaseManager;
import app.hdr.setup.StyleSettings;
import app.hdr.setup.TintMode;
import report.ErrorReporter;
import kotlin.text.Charsets;
import app.hdr.util.TimerFlag;
import ui.ViewUtils;

import com.bistarma.hdrvider.MainActivity;
import com.bistarma.hdrvider.SettingsActivity;

import java.io.File;
import java.io.OutputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;

import org.xmlpull.v1.XmlSerializer;

/**
 * Every handler compares the incoming view or SeekBar with the controls through Objects.equals. A
 * control that was passed in as null therefore never matches, and its branch is skipped silently.
 */
public final class HdrSettingsController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener
{
	/**
	 * Index into slotButtons and into the per-slot arrays (pref.saturations, pref.tones,
	 * renderBuffer.saturations and tones). onClick keeps it in 0..6.
	 */
	public int selectedSlot;
	public final ButtonControl[] slotButtons;
	public final Spinner profileSpinner;
	public final MainActivity activity;
	public final HdrState hdrState;
	public final StyleSettings prefStore;

	public final ButtonControl resetButton;
	public final ButtonControl rotateButton;
	public final ButtonControl toggleAreaOneButton;
	public final ButtonControl speedResetButton;
	public final ButtonControl purchaseButton;
	public final ButtonControl restorePurchaseButton;
	public final ButtonControl settingsButton;
	public final ButtonControl profileButton;
	public final ButtonControl histogramToggleButton;
	public final ButtonControl toggleAreaTwoButton;
	public final ButtonControl noiseToggleButton;
	public final ButtonControl aspectModeButton;

	public final SliderControl kelvinSlider;
	public final SliderControl midtoneGainSlider;
	public final SliderControl secondGunGainSlider;
	public final SliderControl secondBulSlider;
	public final SliderControl dayOffsetSlider;
	public final SliderControl brightnessSlider;
	public final SliderControl speedSlider;
	public final SliderControl contrastSlider;
	public final SliderControl temperatureSlider;
	public final SliderControl peakBrightnessSlider;
	public final SliderControl midBrightnessSlider;
	public final SliderControl gammaSlider;
	public final SliderControl lakeSlider;
	public final SliderControl dayGainSlider;
	public final SliderControl colorBoostSlider;
	public final SliderControl saturationSlider;
	public final SliderControl toneSlider;
	public final SliderControl saturationLevelSlider;
	public final SliderControl blackPointSlider;
	public final SliderControl sharpenSlider;
	public final SliderControl histogramSlider;
	public final SliderControl noiseSlider;
	public final SliderControl tintSlider;
	public final SliderControl claheSlider;
	public final SliderControl gammaFineSlider;
	public final SliderControl localContrastSlider;
	public final SliderControl volumeSlider;

	/**
	 * Always selectedSlot + 1 after a mode click, for example slot 2 gives mode 3. It is appended
	 * to the "tatmin", "tonaj", "cDoy" and "cTon" keys, so each slot is stored under its own key.
	 */
	public int selectedMode = 1;

	public final ButtonControl modeOneButton;
	public final ButtonControl modeTwoButton;
	public final ButtonControl modeThreeButton;
	public final ButtonControl modeFourButton;
	public final ButtonControl modeFiveButton;
	public final ButtonControl modeSixButton;
	public final ButtonControl modeSevenButton;
	public final ButtonControl presetDayButton;
	public final ButtonControl exitCalibrationButton;
	public final ButtonControl resetSlidersButton;
	public final ButtonControl backupButton;
	public final ButtonControl restoreBackupButton;

	public final ColorSpace srgbSpace;
	/**
	 * Chromaticity (x, y) of the custom colour space's white. updatePreviewColors overwrites both
	 * entries in place before it builds a new displayColorSpace.
	 */
	public final float[] whitePoint = {0.36811F, 0.36869F};
	public final TransferFunction eotf;
	public final TransferFunction oetf;
	/**
	 * Red, green and blue chromaticities as x, y pairs, the BT.709/sRGB primaries. Only the white
	 * point varies between rebuilds of displayColorSpace.
	 */
	public final float[] primaries = {0.6400F, 0.3300F, 0.3000F, 0.6000F, 0.1500F, 0.0600F};
	/**
	 * Rebuilt on every colour temperature change. It converts the reference greys into colours
	 * seen under the current white point.
	 */
	public ColorSpace.Rgb displayColorSpace;
	/**
	 * True until the first updateSliders call, which uses it to replay a stored histogram setting
	 * once.
	 */
	public boolean firstDraw;
	/**
	 * Starts true so that the first spinner callback after construction does not overwrite slider
	 * values. onItemSelected clears it on its first call for the spinner.
	 */
	public boolean ignoreSpinnerEvent;

	/**
	 * The arrays are read by fixed index, so their order is part of the contract with the caller.
	 * Entries may be null, and every later use of a control checks for null first.
	 */
	public HdrSettingsController(SliderControl[] sliderSetA, ButtonControl[] buttons, SliderControl[] sliderSetB, ButtonControl[] slotBtns, Spinner spinner, MainActivity m, HdrState p, StyleSettings pref)
	{
		slotButtons = slotBtns;
		profileSpinner = spinner;
		activity = m;
		hdrState = p;
		prefStore = pref;

		resetButton = buttons[0];
		rotateButton = buttons[1];
		toggleAreaOneButton = buttons[2];
		speedResetButton = buttons[4];
		purchaseButton = buttons[5];
		restorePurchaseButton = buttons[6];
		settingsButton = buttons[7];
		profileButton = buttons[8];
		histogramToggleButton = buttons[9];
		toggleAreaTwoButton = buttons[11];
		noiseToggleButton = buttons[12];
		aspectModeButton = buttons[10];

		kelvinSlider = sliderSetA[0];
		midtoneGainSlider = sliderSetA[1];
		secondGunGainSlider = sliderSetA[2];
		secondBulSlider = sliderSetA[3];
		dayOffsetSlider = sliderSetA[4];
		brightnessSlider = sliderSetA[5];
		speedSlider = sliderSetA[6];
		contrastSlider = sliderSetA[7];

		temperatureSlider = sliderSetB[0];
		peakBrightnessSlider = sliderSetB[1];
		midBrightnessSlider = sliderSetB[2];
		gammaSlider = sliderSetB[3];
		lakeSlider = sliderSetB[4];
		dayGainSlider = sliderSetB[5];
		colorBoostSlider = sliderSetB[6];
		saturationSlider = sliderSetB[7];
		toneSlider = sliderSetB[8];
		saturationLevelSlider = sliderSetB[9];
		blackPointSlider = sliderSetB[10];
		sharpenSlider = sliderSetB[11];
		histogramSlider = sliderSetB[12];
		noiseSlider = sliderSetB[13];
		tintSlider = sliderSetB[14];
		claheSlider = sliderSetB[15];
		gammaFineSlider = sliderSetB[16];
		localContrastSlider = sliderSetB[17];
		volumeSlider = sliderSetB[18];

		modeOneButton = slotBtns[0];
		modeTwoButton = slotBtns[1];
		modeThreeButton = slotBtns[2];
		modeFourButton = slotBtns[3];
		modeFiveButton = slotBtns[4];
		modeSixButton = slotBtns[5];
		modeSevenButton = slotBtns[6];
		presetDayButton = slotBtns[7];
		exitCalibrationButton = slotBtns[8];
		resetSlidersButton = slotBtns[9];
		backupButton = slotBtns[10];
		restoreBackupButton = slotBtns[11];


		// Null buttons and buttons without a view are skipped, so a layout can leave out any
		// control.
		for (ButtonControl button : buttons)
		{
			if (button != null)
			{
				if (button.view != null)
					button.view.setOnClickListener(this);
			}
		}


		for (SliderControl slider : sliderSetA)
		{
			if (slider != null)
				slider.seekBar.setOnSeekBarChangeListener(this);
		}


		for (ButtonControl slotBtn : slotButtons)
		{
			if (slotBtn != null)
			{
				if (slotBtn.view != null)
					slotBtn.view.setOnClickListener(this);
			}
		}


		for (SliderControl slider : sliderSetB)
		{
			if (slider != null)
				slider.seekBar.setOnSeekBarChangeListener(this);
		}


		// The stored profile is selected before the listener is attached. The callback that this
		// selection may trigger is absorbed later by ignoreSpinnerEvent.
		if (profileSpinner != null)
		{
			profileSpinner.setSelection(prefStore.profile);
		}
		if (profileSpinner != null)
		{
			profileSpinner.setOnItemSelectedListener(this);
		}


		// A stored noise level above zero turns the noise toggle on, so the button matches the
		// state from the start.
		if (hdrState.noiseLevel > 0.0F)
		{
			if (noiseToggleButton != null)
			{
				noiseToggleButton.toggle();
			}
		}


		// Reads a global system setting. Only the exact string "true" enables the repeating task
		// below, and null or any other value leaves it off.
		String testlab = Settings.System.getString(activity.getContentResolver(), "firebase.test.lab");

		TimerFlag counter = new TimerFlag();
		if ("true".equals(testlab))
		{
			Timer timer = new Timer();
			// Runs RefreshTask on a background Timer thread, first after 2000 ms and then every
			// 7000 ms, for as long as the process lives.
			timer.scheduleAtFixedRate(new RefreshTask(this, counter), 2000L, 7000L);
		}


		srgbSpace = ColorSpace.get(ColorSpace.Named.SRGB);

		eotf = new TransferFunction(0);
		oetf = new TransferFunction(1);

		// Starts from the initial white point. updatePreviewColors replaces this object whenever
		// the colour temperature changes.
		displayColorSpace = new ColorSpace.Rgb("srgb", primaries, whitePoint, oetf, eotf, 0.0F, 1.0F);

		firstDraw = true;
		// Both flags are set last, after all listeners are registered, so the first draw and the
		// first spinner event are recognised later.
		ignoreSpinnerEvent = true;
	}


	/**
	 * Makes the clicked slot the only highlighted mode button and reloads slider values. Only
	 * indices 0 to 6 are cleared, so buttons from index 7 on keep their state.
	 */
	public final void refreshSelection()
	{
		int i = 0;

		// all seven mode buttons are cleared before the selected one is toggled
		while (i < 7)
		{
			ButtonControl button = slotButtons[i];
			if (button != null)
				button.deselect();

			i++;
		}


		// selectedSlot must be within slotButtons, which holds for every value that onClick
		// assigns.
		ButtonControl activeBtn = slotButtons[selectedSlot];

		if (activeBtn != null)
			activeBtn.toggle();

		updateSliders();
	}


	/**
	 * Pushes a brightness derived from the peak and mid brightness values to the controls, but
	 * only when HDR is enabled. Any exception is logged and swallowed, so slider handlers that
	 * call this never fail because of it.
	 */
	public final void applyBrightness()
	{
		HdrState state = hdrState;
		try
		{
			if (state.hdrEnabled)
			{
				activity.getControls().applyBrightness(state.peakBrightness * 0.7F * MathUtils.blend(1.0F, state.midBrightness, 0.6F));
			}
		}
		catch (Exception e)
		{
			AppUtils.logError("m\u00f6\u00f6 stacktrace");
			e.printStackTrace();
		}
	}


	/**
	 * Copies stored preferences onto the sliders. Arrays with two entries are indexed 0 when
	 * useFirstSet is true and 1 otherwise. The saturation and tone arrays are indexed by
	 * selectedSlot instead.
	 */
	public final void updateSliders()
	{
		HdrState state = hdrState;
		StyleSettings pref = prefStore;

		if (temperatureSlider != null)
			temperatureSlider.setValue(state.useFirstSet ? pref.temperatures[0] : pref.temperatures[1]);
		if (peakBrightnessSlider != null)
			peakBrightnessSlider.setValue(state.useFirstSet ? pref.peakBrightnesses[0] : pref.peakBrightnesses[1]);
		if (midBrightnessSlider != null)
			midBrightnessSlider.setValue(state.useFirstSet ? pref.midBrightnesses[0] : pref.midBrightnesses[1]);
		if (gammaSlider != null)
			gammaSlider.setValue(state.useFirstSet ? pref.gammas[0] : pref.gammas[1]);
		if (lakeSlider != null)
			lakeSlider.setValue(state.useFirstSet ? pref.lakeGains[0] : pref.lakeGains[1]);
		if (dayGainSlider != null)
			dayGainSlider.setValue(state.useFirstSet ? pref.dayGains[0] : pref.dayGains[1]);
		if (colorBoostSlider != null)
			colorBoostSlider.setValue(state.useFirstSet ? pref.colorBoosts[0] : pref.colorBoosts[1]);
		if (saturationSlider != null)
			saturationSlider.setValue(pref.saturations[selectedSlot]);
		if (toneSlider != null)
			toneSlider.setValue(pref.tones[selectedSlot]);
		if (saturationLevelSlider != null)
			saturationLevelSlider.setValue(state.useFirstSet ? pref.saturationLevels[0] : pref.saturationLevels[1]);
		if (blackPointSlider != null)
			blackPointSlider.setValue(state.useFirstSet ? pref.blackLevels[0] : pref.blackLevels[1]);


		// These sliders read single stored fields rather than the two-entry arrays, so they show
		// the same value whichever set is active.
		if (kelvinSlider != null)
			kelvinSlider.setValue(pref.temperature);
		if (midtoneGainSlider != null)
			midtoneGainSlider.setValue(pref.lakeGain);
		if (secondGunGainSlider != null)
			secondGunGainSlider.setValue(pref.dayGain);
		if (secondBulSlider != null)
			secondBulSlider.setValue(pref.colorBoost);
		if (dayOffsetSlider != null)
			dayOffsetSlider.setValue(pref.saturation);
		if (brightnessSlider != null)
			brightnessSlider.setValue(pref.brightness);
		if (contrastSlider != null)
			contrastSlider.setValue(pref.midBrightness);


		// Simulates one histogram button click, only on the very first call and only outside
		// calibration mode, so a stored histogram flag turns the button on. firstDraw is cleared
		// below in every case, so later calls never repeat this.
		if (pref.histogramEnabled && firstDraw && !state.filterMode)
		{
			if (histogramToggleButton != null)
				histogramToggleButton.view.callOnClick();
		}


		// Cleared unconditionally, so the histogram replay above happens on the first call only,
		// even if it was skipped then.
		firstDraw = false;
		MainActivity m = activity;

		// For anything other than video, the player controls are redrawn explicitly to show the
		// new values.
		if (m.mediaKind != MediaKind.Video)
		{
			PlayerControls hdrView = m.getControls().getPlayerControls();

			if (hdrView != null)
				hdrView.redraw();
		}
	}


	/**
	 * The slider position is in hundreds of kelvin. The value is stored in pref.temperature and
	 * under "bembeya", and the shader is rebuilt before the preview swatches are recoloured.
	 */
	public final void setTemperature(int value)
	{
		StyleSettings pref = prefStore;
		pref.temperature = value;
		pref.putInt("bembeya", value);
		HdrState state = hdrState;
		// For example, position 65 gives state.kelvin 6500 and the label "6500 K".
		state.kelvin = value * 100;
		if (kelvinSlider != null)
			kelvinSlider.setLabel(state.kelvin + " K");

		MainActivity m = activity;
		m.updateShader();
		m.requestRender(null);
		updatePreviewColors();
	}


	/**
	 * Computes a white point from state.kelvin with the CIE daylight-locus polynomial. It then
	 * rebuilds displayColorSpace and repaints the reference white and grey swatches as they appear
	 * under that white.
	 */
	public final void updatePreviewColors()
	{
		int temp = hdrState.kelvin;

		// The second coefficient set is used for 7000 to 25000 K inclusive. Every other
		// temperature, including values below 4000 or above 25000, uses the first set.
		boolean isDaylight = 7000 <= temp && temp < 25001;

		double ten = 10.0F;
		double tenPow9 = Math.pow(ten, 9.0F);
		float partialX;
		float offsetX;
		// chromaticity x on the CIE daylight locus for the colour temperature
		if (isDaylight)
		{
			float t = temp;
			float higherTerms = (float) Math.pow(ten, 6.0F) * 1.9018F / t / t + (float) tenPow9 * -2.0064F / t / t / t;
			partialX = (float) Math.pow(ten, 3.0F) * 0.24748F / t + higherTerms;
			offsetX = 0.23704F;
		}
		else
		{
			float t = temp;
			float higherTerms = (float) Math.pow(ten, 6.0F) * 2.9678F / t / t + (float) tenPow9 * -4.607F / t / t / t;
			partialX = (float) Math.pow(ten, 3.0F) * 0.09911F / t + higherTerms;
			offsetX = 0.244063F;
		}
		float x = partialX + offsetX;
		// y follows from x on the daylight locus. At 6500 K the lower branch gives x ≈ 0.3128 and
		// y ≈ 0.3292.
		float y = 2.87F * x + -3.0F * x * x - 0.275F;
		whitePoint[0] = x;
		whitePoint[1] = y;
		// whitePoint has just been overwritten in place, so the new colour space uses the computed
		// chromaticity.
		displayColorSpace = new ColorSpace.Rgb("srgb", primaries, whitePoint, oetf, eotf, 0.0F, 1.0F);


		// A light grey is taken from sRGB into XYZ and back out through the custom space, which
		// tints it by the chosen white point. The same is done for the mid grey below.
		float[] white = srgbSpace.toXyz(0.9019608F, 0.9019608F, 0.9019608F);
		white = displayColorSpace.fromXyz(white);

		MainActivity m = activity;
		ButtonControl whiteSwatch = m.getControls().getRefWhiteButton();
		if (whiteSwatch != null)
		{
			View swatchView = whiteSwatch.view;
			if (swatchView != null)
				swatchView.setBackgroundColor(Color.rgb(white[0], white[1], white[2]));
		}


		float[] gray = srgbSpace.toXyz(0.49803922F, 0.49803922F, 0.49803922F);
		gray = displayColorSpace.fromXyz(gray);
		ButtonControl graySwatch = m.getControls().getRefGrayButton();

		if (graySwatch != null)
		{
			View swatchView = graySwatch.view;
			if (swatchView != null)
				swatchView.setBackgroundColor(Color.rgb(gray[0], gray[1], gray[2]));
		}
	}


	/**
	 * Mode buttons only set the slot and defer the refresh to the end. Every other button runs its
	 * action directly, and some branches return early.
	 */
	@Override
	public final void onClick(View p1)
	{
		boolean applySelection = false;

		// Each mode button maps to slot n-1 and mode n. refreshSelection then runs once after the
		// chain.
		if (Objects.equals(p1, modeOneButton != null ? modeOneButton.view : null))
		{
			selectedMode = 1;
			selectedSlot = 0;
			applySelection = true;
		}
		else if (Objects.equals(p1, modeTwoButton != null ? modeTwoButton.view : null))
		{
			selectedMode = 2;
			selectedSlot = 1;
			applySelection = true;
		}
		else if (Objects.equals(p1, modeThreeButton != null ? modeThreeButton.view : null))
		{
			selectedMode = 3;
			selectedSlot = 2;
			applySelection = true;
		}
		else if (Objects.equals(p1, modeFourButton != null ? modeFourButton.view : null))
		{
			selectedMode = 4;
			selectedSlot = 3;
			applySelection = true;
		}
		else if (Objects.equals(p1, modeFiveButton != null ? modeFiveButton.view : null))
		{
			selectedMode = 5;
			selectedSlot = 4;
			applySelection = true;
		}
		else if (Objects.equals(p1, modeSixButton != null ? modeSixButton.view : null))
		{
			selectedMode = 6;
			selectedSlot = 5;
			applySelection = true;
		}
		else if (Objects.equals(p1, modeSevenButton != null ? modeSevenButton.view : null))
		{
			selectedMode = 7;
			selectedSlot = 6;
			applySelection = true;
		}
		else
		{
			StyleSettings pref = prefStore;
			MainActivity m = activity;
			HdrState state = hdrState;

			// Moves the temperature and both brightness sliders to fixed positions. With position
			// 65 the temperature becomes 6500 K.
			if (Objects.equals(p1, presetDayButton != null ? presetDayButton.view : null))
			{
				if (temperatureSlider != null)
					temperatureSlider.setValue(65);
				if (peakBrightnessSlider != null)
					peakBrightnessSlider.setValue(1500);
				if (midBrightnessSlider != null)
					midBrightnessSlider.setValue(1500);
			}
			else if (Objects.equals(p1, resetSlidersButton != null ? resetSlidersButton.view : null))
			{
				// Puts each tone slider back to position 0. The persisted values change only if
				// those bars then report progress to onProgressChanged.
				if (gammaSlider != null)
					gammaSlider.setValue(0);
				if (lakeSlider != null)
					lakeSlider.setValue(0);
				if (dayGainSlider != null)
					dayGainSlider.setValue(0);
				if (colorBoostSlider != null)
					colorBoostSlider.setValue(0);
				if (saturationSlider != null)
					saturationSlider.setValue(0);
				if (toneSlider != null)
					toneSlider.setValue(0);
				if (saturationLevelSlider != null)
					saturationLevelSlider.setValue(0);
				if (blackPointSlider != null)
					blackPointSlider.setValue(0);
			}
			else if (Objects.equals(p1, exitCalibrationButton != null ? exitCalibrationButton.view : null))
			{
				// Writes "kalib" = false to the store named by prefState.storeName, changes the
				// intent action to MAIN, and recreates the activity.
				HdrState prefState = pref.state;
				ErrorReporter.putBoolean(pref.context, "kalib", Boolean.FALSE, prefState.storeName);
				Intent intent = m.getIntent();
				intent.setAction("android.intent.action.MAIN");
				m.recreate();
			}
			else if (Objects.equals(p1, backupButton != null ? backupButton.view : null))
			{
				// Writes every entry of the selection preferences file as an XML document into
				// shared storage through MediaStore.
				BackupFile backupFile = new BackupFile(m);

				// The file name is a fixed prefix followed by a timestamp down to the second, for
				// example a suffix of 2_0_..._00_00_00 style "yyyy_MM_dd_HH_mm_ss".
				String fileName = "Veltrano PlayerHDRBACKUP"
						+ new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());

				ContentValues values = new ContentValues();
				values.put("_display_name", fileName);
				values.put(
						"mime_type",
						MimeTypeMap.getSingleton().getMimeTypeFromExtension("xml")
				);

				try
				{
					String uriLabel;
					// From Android Q on, the file goes into a subfolder of Documents through
					// relative_path, with is_pending 0 so that it is visible at once.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
					{
						values.put("relative_path", Environment.DIRECTORY_DOCUMENTS + File.separator + "Veltrano Player Backups");
						values.put("is_pending", Integer.valueOf(0));
						uriLabel = "external_primary";
					}
					else
					{
						// Before Q, the absolute path from BackupFile is given as _data and the
						// "external" volume is used.
						backupFile.preparePath();
						values.put("_data", backupFile.path);
						uriLabel = "external";
					}

					// If insert returns null, nothing is written. Execution still goes on to the
					// success toast.
					Uri collection = MediaStore.Files.getContentUri(uriLabel);
					Uri uri = backupFile.context.getContentResolver().insert(collection, values);

					if (uri != null)
					{
						OutputStream outputStream = backupFile.context.getContentResolver().openOutputStream(uri);
						try
						{
							Context ctx = backupFile.context;
							// Only this one preferences file is exported.
							SharedPreferences prefs = ctx.getSharedPreferences("se\u00e7im_dosya", Context.MODE_PRIVATE);

							Map<String, ?> allEntries = prefs.getAll();
							XmlSerializer serializer = Xml.newSerializer();
							StringWriter stringWriter = new StringWriter();
							serializer.setOutput(stringWriter);
							serializer.startDocument("UTF-8", Boolean.TRUE);

							if (allEntries != null)
							{
								// Each entry becomes a key element that wraps a type element. For
								// example, an int entry "profil" = 2 is written as
								// <profil><int>2</int></profil>. Values of other types, such as
								// string sets, are tagged "none" and written with String.valueOf.
								for (Map.Entry<String, ?> entry : allEntries.entrySet())
								{
									String key = entry.getKey();
									Object value = entry.getValue();
									serializer.startTag(null, key);
									String type;
									if (value instanceof String)
									{
										type = "string";
									}
									else if (value instanceof Boolean)
									{
										type = "bool";
									}
									else if (value instanceof Integer)
									{
										type = "int";
									}
									else if (value instanceof Float)
									{
										type = "float";
									}
									else if (value instanceof Long)
									{
										type = "long";
									}
									else
									{
										type = "none";
									}
									// The key is used directly as an element name, so restoring
									// depends on keys that are valid XML names.
									serializer.startTag(null, type);
									serializer.text(String.valueOf(value));
									serializer.endTag(null, type);
									serializer.endTag(null, key);
								}
							}

							serializer.endDocument();
							serializer.flush();

							String xmlString = stringWriter.toString();

							if (outputStream != null)
							{
								// The whole document is built in a StringWriter first and then
								// written in one call as UTF-8 bytes.
								byte[] bytes = xmlString.getBytes(Charsets.UTF_8);
								outputStream.write(bytes);
							}
							if (outputStream != null)
								outputStream.close();

							// On Q and later, the BackupFile descriptors are closed when they are
							// set.
							int sdk = Build.VERSION.SDK_INT;
							if (sdk >= Build.VERSION_CODES.Q)
							{
								ParcelFileDescriptor fd1 = backupFile.firstDescriptor;
								if (fd1 != null)
									fd1.close();
								ParcelFileDescriptor fd2 = backupFile.secondDescriptor;
								if (fd2 != null)
									fd2.close();
							}
						}
						catch (Throwable th)
						{
							AppUtils.closeFinally(outputStream, th);
							throw th;
						}
						// Reached only when the try block completed. On failure the stream is
						// closed inside catch and the Throwable is rethrown to the outer handler.
						AppUtils.closeFinally(outputStream, null);
					}

					Context ctx = backupFile.context;
					String msg = ctx.getString(org.ruplauer.R.string.yedekbaşardıkoley);
					Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
				}
				catch (Exception e)
				{
					// Any failure shows a message chosen by API level: one text on Q and later,
					// another below Q.
					int sdk = Build.VERSION.SDK_INT;
					Context ctx = backupFile.context;
					String msg = ctx.getString(sdk >= Build.VERSION_CODES.Q ? org.ruplauer.R.string.yedekolmadıneden
							: org.ruplauer.R.string.yedekolmadıizinsizgiriş);
					Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
				}
			}
			else if (Objects.equals(p1, restoreBackupButton != null ? restoreBackupButton.view : null))
			{
				// Opens the system document picker filtered to the XML MIME type. The result
				// returns through the activity's restoreLauncher, not to this class.
				Intent restoreIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
				restoreIntent.addCategory("android.intent.category.OPENABLE");
				restoreIntent.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension("xml"));
				String hint = m.getString(org.ruplauer.R.string.yedekyolu);
				Toast.makeText(m, hint, Toast.LENGTH_LONG).show();
				androidx.activity.result.ActivityResultLauncher restoreLauncher = m.restoreLauncher;

				if (restoreLauncher != null)
				{
					restoreLauncher.launch(restoreIntent);
				}

				// A null launcher means that no picker was started, so an error toast follows the
				// hint.
				if (m.restoreLauncher == null)
				{
					String error = m.getString(org.ruplauer.R.string.yedekhataahbe);
					Toast.makeText(m, error, Toast.LENGTH_LONG).show();
				}
			}
			else if (Objects.equals(p1, resetButton != null ? resetButton.view : null))
			{
				// Switches to neutral tint, reloads sliders and reapplies the stored temperature,
				// then builds a tiny overlay surface and starts PanelController.
				if (resetButton != null)
					resetButton.toggle();

				pref.neutralSelected = true;
				state.tintMode = TintMode.Neutral;

				// Detaching the listener stops any progress callback from the kelvin bar during
				// updateSliders and setTemperature from reaching onProgressChanged. setTemperature
				// is then called directly with the stored value.
				SliderControl kelvin = kelvinSlider;
				if (kelvin != null)
					kelvin.seekBar.setOnSeekBarChangeListener(null);

				updateSliders();
				setTemperature(pref.temperature);
				if (kelvin != null)
					kelvin.seekBar.setOnSeekBarChangeListener(this);

				m.updateProfileMode(false);

				// surfaceSetupRunning guards this block and is reset at its end, so it only
				// prevents re-entry while the setup code runs.
				if (!m.surfaceSetupRunning)
				{
					m.surfaceSetupRunning = true;
					PanelController panel = new PanelController("x");
					m.decoderState.active = false;

					// 8388693 is Gravity.BOTTOM | Gravity.END. Width and height are both the
					// controls' button size.
					SurfaceView overlayView = (SurfaceView) m.overlayHelper.createView(m, m.getBinding().rootLayout, m.overlayHelper.host,
							m.getControls().getButtonSize(), m.getControls().getButtonSize(), 8388693);
					m.overlaySurfaceView = overlayView;
					SurfaceHolder holder;
					if (overlayView != null)
						holder = overlayView.getHolder();
					else
						holder = null;
					m.overlayHolder = holder;

					// The buffer is fixed at 1×1 pixels with RGBA_1010102 format, 10 bits per
					// colour channel. The activity receives the surface callbacks.
					if (holder != null)
						holder.setFixedSize(1, 1);
					if (m.overlayHolder != null)
						m.overlayHolder.addCallback(m);
					if (m.overlayHolder != null)
						m.overlayHolder.setFormat(PixelFormat.RGBA_1010102);
					SurfaceHolder currentHolder = m.overlayHolder;
					m.overlaySurface = currentHolder != null ? currentHolder.getSurface() : null;

					panel.start();

					Handler handler = m.hdrHandler;
					// The panel is started first and then handed to PanelTask on hdrHandler, so
					// the task runs later on that handler's thread.
					handler.post(new PanelTask(panel, m, 3));
					m.surfaceSetupRunning = false;
				}

				m.getControls().showControls();
			}
			else if (Objects.equals(p1, rotateButton != null ? rotateButton.view : null))
			{
				// Steps: -270 becomes -180, -180 becomes -90, 0 becomes -270, and -90 falls to the
				// default 0. Both the current and the target rotation take the new value.
				state.rotationChanged = true;

				// steps -270 -> -180 -> -90 -> 0 -> -270; any other value becomes 0
				int nextRotation = 0;
				switch (state.rotation)
				{
					case -270:
						nextRotation = -180;
						break;
					case -180:
						nextRotation = -90;
						break;
					case 0:
						nextRotation = -270;
						break;
				}
				state.rotation = nextRotation;
				state.targetRotation = nextRotation;

				// The follow-up work is posted to the view handler as SettingsTask code 6 instead
				// of running inline.
				Handler handler = m.getViewHandler();
				handler.post(new SettingsTask(this, 6));
			}
			else if (Objects.equals(p1, toggleAreaOneButton != null ? toggleAreaOneButton.view : null))
			{
				// The button's active flag after toggle decides whether the area is shown or
				// hidden.
				ButtonControl firstScreenBtn = toggleAreaOneButton;
				if (firstScreenBtn != null)
					firstScreenBtn.toggle();

				ConstraintLayout lay;
				boolean isActive = firstScreenBtn != null && firstScreenBtn.active;

				// The area is brought to front before it is shown, so it draws above its siblings.
				// Calibration mode uses arayZ2, otherwise arayZ1.
				if (isActive)
				{
					if (!state.filterMode)
					{
						m.getBinding().arayZ1.bringToFront();
						lay = m.getBinding().arayZ1;
					}
					else
					{
						m.getBinding().arayZ2.bringToFront();
						lay = m.getBinding().arayZ2;
					}
					ViewUtils.show(lay);
					return;
				}

				if (!state.filterMode)
					lay = m.getBinding().arayZ1;
				else
					lay = m.getBinding().arayZ2;
				ViewUtils.hide(lay);
			}
			else if (Objects.equals(p1, toggleAreaTwoButton != null ? toggleAreaTwoButton.view : null))
			{
				// Same pattern as the first area, but with one fixed layout, arayZCmd, whatever
				// the mode.
				ButtonControl secondScreenBtn = toggleAreaTwoButton;
				if (secondScreenBtn != null)
					secondScreenBtn.toggle();

				ConstraintLayout lay;
				boolean isPanelVisible = secondScreenBtn != null && secondScreenBtn.active;

				if (isPanelVisible)
				{
					m.getBinding().arayZCmd.bringToFront();
					lay = m.getBinding().arayZCmd;
					ViewUtils.show(lay);
					return;
				}

				lay = m.getBinding().arayZCmd;
				ViewUtils.hide(lay);
			}
			else if (Objects.equals(p1, speedResetButton != null ? speedResetButton.view : null))
			{
				// Position 100 is a speed of 1.0 (100 / 100).
				if (speedSlider != null)
					speedSlider.setValue(100);
			}
			else if (Objects.equals(p1, profileButton != null ? profileButton.view : null))
			{
				onItemSelected(profileSpinner, null, 0, 0L);
			}
			else if (Objects.equals(p1, histogramToggleButton != null ? histogramToggleButton.view : null))
			{
				ButtonControl shaderBtn = histogramToggleButton;
				if (shaderBtn != null)
					shaderBtn.toggle();

				boolean enabled;
				if (shaderBtn != null)
					enabled = shaderBtn.active;
				else
					enabled = false;

				pref.histogramEnabled = enabled;
				HdrState prefState = pref.state;
				String key = "histokrat" + prefState.keySuffix + prefState.useFirstSet;
				ErrorReporter.putBoolean(pref.context, key, enabled, prefState.storeName);
				try
				{
					VideoDecoder decoder = m.decoder;
					if (decoder != null)
						decoder.histogramEnabled = pref.histogramEnabled;
					if (decoder != null)
						decoder.histogramReady = false;
				}
				catch (Exception ex)
				{
					AppUtils.logError("m\u00f6\u00f6 stacktrace");
					ex.printStackTrace();
				}

				m.getProcessingHandler().post(new SettingsTask(this, 7));
			}
			else if (Objects.equals(p1, noiseToggleButton != null ? noiseToggleButton.view : null))
			{
				ButtonControl noiseBtn = noiseToggleButton;
				if (noiseBtn != null)
					noiseBtn.toggle();

				// switching off clears the noise level, switching on keeps it
				state.noiseLevel = (noiseBtn != null && noiseBtn.active) ? state.noiseLevel : 0.0F;

				m.getProcessingHandler().post(new SettingsTask(this, 8));
			}
			else if (Objects.equals(p1, aspectModeButton != null ? aspectModeButton.view : null))
			{
				// Cycles 0 → 1 → 2 → 0. At 1 the surface takes the video size, at 2 the screen
				// size, and at 0 the video size with width and height swapped. For example, a
				// 1920×1080 video at index 0 gets a 1080×1920 surface.
				int index = (m.aspectMode + 1) % 3;
				m.aspectMode = index;

				int width = m.videoWidth;
				int height = m.videoHeight;

				if (index != 0)
				{
					if (index != 1)
					{
						m.setSurfaceSize(m.screenWidth, m.screenHeight);
						return;
					}
					m.setSurfaceSize(width, height);
					return;
				}
				m.setSurfaceSize(height, width);
			}
			else if (Objects.equals(p1, purchaseButton != null ? purchaseButton.view : null))
			{
				PurchaseManager manager = m.ödeme;
				manager.purchase();
			}
			else if (Objects.equals(p1, restorePurchaseButton != null ? restorePurchaseButton.view : null))
			{
				PurchaseManager manager = m.ödeme;
				manager.restorePurchases();
			}
			else if (Objects.equals(p1, settingsButton != null ? settingsButton.view : null))
			{
				// Passes the current intent's data, type and action on to the settings screen.
				Intent intent = new Intent(m, SettingsActivity.class);
				intent.setDataAndType(m.getIntent().getData(), m.getIntent().getType());
				intent.setAction(m.getIntent().getAction());
				m.startActivity(intent);
			}
		}

		// Reached only when a mode button matched, because the other branches never set
		// applySelection.
		if (applySelection)
		{
			refreshSelection();
		}
	}


	/**
	 * Applies a preset to the main sliders for the chosen profile. The profile index comes from
	 * getSelectedItemPosition, not from the position argument, so the profile button's call with 0
	 * re-applies the current selection.
	 */
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		Spinner spinner = profileSpinner;

		// ignoreSpinnerEvent is cleared only for the spinner. The first call after construction
		// therefore has no effect except clearing the flag.
		if (Objects.equals(parent, spinner))
		{
			if (spinner != null && !ignoreSpinnerEvent)
			{
				int spinnerIndex = spinner.getSelectedItemPosition();
				StyleSettings pref = prefStore;
				pref.profile = spinnerIndex;
				pref.putInt("profil", spinnerIndex);
				// The first child of the spinner is taken to be the TextView that shows the
				// selected label. It is recoloured to light grey when present.
				TextView spinnerLabel = (TextView) spinner.getChildAt(0);

				if (spinnerLabel != null)
				{
					spinnerLabel.setTextColor(Color.rgb(200, 200, 199));
				}
				applyBrightness();

				MainActivity m = activity;
				HdrState pH = hdrState;

				// Cases 0 to 3 differ mainly in the secondGunGain preset (8, 6, 4, 0) and the
				// contrast position (775, 912, 1050, 1500). Every case sets the kelvin slider from
				// the active set's stored temperature when HDR is on, or from defaultTemperature
				// when it is off.
				switch (spinnerIndex)
				{
					case 0:
					{
						if (midtoneGainSlider != null)
							midtoneGainSlider.setValue(0);
						if (secondGunGainSlider != null)
							secondGunGainSlider.setValue(8);
						if (secondBulSlider != null)
							secondBulSlider.setValue(0);
						if (dayOffsetSlider != null)
							dayOffsetSlider.setValue(pH.useFirstSet ? pref.saturationLevels[0] : pref.saturationLevels[1]);
						if (brightnessSlider != null)
							brightnessSlider.setValue(1450);
						if (contrastSlider != null)
							contrastSlider.setValue(775);
						if (kelvinSlider != null)
							kelvinSlider.setValue(pH.hdrEnabled ? (pH.useFirstSet ? pref.temperatures[0] : pref.temperatures[1]).intValue() : pH.defaultTemperature);
						m.updateProfileMode(false);
						break;
					}

					case 1:
					{
						if (midtoneGainSlider != null)
							midtoneGainSlider.setValue(0);
						if (secondGunGainSlider != null)
							secondGunGainSlider.setValue(6);
						if (secondBulSlider != null)
							secondBulSlider.setValue(0);
						if (dayOffsetSlider != null)
							dayOffsetSlider.setValue(pH.useFirstSet ? pref.saturationLevels[0] : pref.saturationLevels[1]);
						if (brightnessSlider != null)
							brightnessSlider.setValue(1450);
						if (contrastSlider != null)
							contrastSlider.setValue(912);
						if (kelvinSlider != null)
							kelvinSlider.setValue(pH.hdrEnabled ? (pH.useFirstSet ? pref.temperatures[0] : pref.temperatures[1]).intValue() : pH.defaultTemperature);
						m.updateProfileMode(false);
						break;
					}

					case 2:
					{
						if (midtoneGainSlider != null)
							midtoneGainSlider.setValue(0);
						if (secondGunGainSlider != null)
							secondGunGainSlider.setValue(4);
						if (secondBulSlider != null)
							secondBulSlider.setValue(0);
						if (dayOffsetSlider != null)
							dayOffsetSlider.setValue(pH.useFirstSet ? pref.saturationLevels[0] : pref.saturationLevels[1]);
						if (brightnessSlider != null)
							brightnessSlider.setValue(1450);
						if (contrastSlider != null)
							contrastSlider.setValue(1050);
						if (kelvinSlider != null)
							kelvinSlider.setValue(pH.hdrEnabled ? (pH.useFirstSet ? pref.temperatures[0] : pref.temperatures[1]).intValue() : pH.defaultTemperature);
						m.updateProfileMode(false);
						break;
					}

					case 3:
					{
						if (midtoneGainSlider != null)
							midtoneGainSlider.setValue(0);
						if (secondGunGainSlider != null)
							secondGunGainSlider.setValue(0);
						if (secondBulSlider != null)
							secondBulSlider.setValue(0);
						if (dayOffsetSlider != null)
							dayOffsetSlider.setValue(pH.useFirstSet ? pref.saturationLevels[0] : pref.saturationLevels[1]);
						if (brightnessSlider != null)
							brightnessSlider.setValue(1450);
						if (contrastSlider != null)
							contrastSlider.setValue(1500);
						if (kelvinSlider != null)
							kelvinSlider.setValue(pH.hdrEnabled ? (pH.useFirstSet ? pref.temperatures[0] : pref.temperatures[1]).intValue() : pH.defaultTemperature);
						m.updateProfileMode(false);
						break;
					}

					case 4:
					{
						if (midtoneGainSlider != null)
							midtoneGainSlider.setValue(-1);
						if (secondGunGainSlider != null)
							secondGunGainSlider.setValue(-2);
						if (secondBulSlider != null)
							secondBulSlider.setValue(-1);
						if (dayOffsetSlider != null)
							dayOffsetSlider.setValue(pH.useFirstSet ? pref.saturationLevels[0] : pref.saturationLevels[1]);
						if (brightnessSlider != null)
							brightnessSlider.setValue(1500);
						if (contrastSlider != null)
							contrastSlider.setValue(2000);
						if (kelvinSlider != null)
							kelvinSlider.setValue(pH.hdrEnabled ? (pH.useFirstSet ? pref.temperatures[0] : pref.temperatures[1]).intValue() : pH.defaultTemperature);
						m.updateProfileMode(false);
						break;
					}

					case 5:
					{
						if (midtoneGainSlider != null)
							midtoneGainSlider.setValue(8);
						if (secondGunGainSlider != null)
							secondGunGainSlider.setValue(0);
						if (secondBulSlider != null)
							secondBulSlider.setValue(-2);
						if (dayOffsetSlider != null)
							dayOffsetSlider.setValue(pH.useFirstSet ? pref.saturationLevels[0] : pref.saturationLevels[1]);
						if (brightnessSlider != null)
							brightnessSlider.setValue(500);
						if (contrastSlider != null)
							contrastSlider.setValue(1500);
						if (kelvinSlider != null)
							kelvinSlider.setValue(pH.hdrEnabled ? (pH.useFirstSet ? pref.temperatures[0] : pref.temperatures[1]).intValue() : pH.defaultTemperature);
						// Profile 5 is the only case that calls updateProfileMode with true.
						m.updateProfileMode(true);
						break;
					}

					case 6:
					{
						// Profile 6 restores the stored per-set values instead of presets. With
						// HDR off, brightness and contrast fall back to position 1500.
						if (midtoneGainSlider != null)
							midtoneGainSlider.setValue(pH.useFirstSet ? pref.lakeGains[0] : pref.lakeGains[1]);
						if (secondGunGainSlider != null)
							secondGunGainSlider.setValue(pH.useFirstSet ? pref.dayGains[0] : pref.dayGains[1]);
						if (secondBulSlider != null)
							secondBulSlider.setValue(pH.useFirstSet ? pref.colorBoosts[0] : pref.colorBoosts[1]);
						if (dayOffsetSlider != null)
							dayOffsetSlider.setValue(pH.useFirstSet ? pref.saturationLevels[0] : pref.saturationLevels[1]);
						if (brightnessSlider != null)
							brightnessSlider.setValue(pH.hdrEnabled ? (pH.useFirstSet ? pref.peakBrightnesses[0] : pref.peakBrightnesses[1]).intValue() : 1500);
						if (contrastSlider != null)
							contrastSlider.setValue(pH.hdrEnabled ? (pH.useFirstSet ? pref.midBrightnesses[0] : pref.midBrightnesses[1]).intValue() : 1500);
						if (kelvinSlider != null)
							kelvinSlider.setValue(pH.hdrEnabled ? (pH.useFirstSet ? pref.temperatures[0] : pref.temperatures[1]).intValue() : pH.defaultTemperature);
						m.updateProfileMode(false);
						break;
					}

					default:
						break;
				}
			}

			ignoreSpinnerEvent = false;
		}
	}


	@Override
	public final void onNothingSelected(AdapterView<?> parent)
	{
	}


	/**
	 * p2 is the new bar position. Most branches store it, convert it to a live value in HdrState
	 * or the renderer, rebuild the shader, redraw, and then update the slider's label.
	 */
	@Override
	public final void onProgressChanged(SeekBar p1, int p2, boolean p3)
	{
		HdrState state = hdrState;
		StyleSettings pref = prefStore;
		MainActivity m = activity;

		if (Objects.equals(p1, temperatureSlider != null ? temperatureSlider.seekBar : null))
		{
			// Stored into the active set's entry and under "cBembeya". The kelvin conversion is
			// the same as in setTemperature, for example position 50 gives 5000 K.
			if (state.useFirstSet)
				pref.temperatures[0] = p2;
			else
				pref.temperatures[1] = p2;
			pref.putCustomInt("cBembeya", p2);

			state.kelvin = p2 * 100;
			if (temperatureSlider != null)
				temperatureSlider.setLabel(state.kelvin + " K");

			m.updateShader();
			m.requestRender(null);

			updatePreviewColors();
		}
		else if (Objects.equals(p1, peakBrightnessSlider != null ? peakBrightnessSlider.seekBar : null))
		{
			if (state.useFirstSet)
				pref.peakBrightnesses[0] = p2;
			else
				pref.peakBrightnesses[1] = p2;
			pref.putCustomInt("cParlakli", p2);
			pref.putExtraInt("zirveVar", p2);

			float segmentStart;
			float segmentLength;
			double curveStart;
			double curveEnd;
			// Three position ranges choose the parameters for MathUtils.mapBrightness: 1500 and
			// above, 300 to 1499, and below 300. The brightness slider further down uses the same
			// table.
			if (p2 >= 1500)
			{
				segmentStart = 0.0F;
				segmentLength = 3000.0F;
				curveStart = 0.1;
				curveEnd = 10.0;
			}
			else if (p2 >= 300)
			{
				segmentStart = 300.0F;
				segmentLength = 2700.0F;
				curveStart = 0.05;
				curveEnd = 20.0;
			}
			else
			{
				segmentStart = 0.0F;
				segmentLength = 600.0F;
				curveStart = 0.0005;
				curveEnd = 5.0;
			}
			float progress = p2;
			state.peakBrightness = MathUtils.mapBrightness(segmentStart, segmentLength, curveStart, curveEnd, progress);

			m.updateShader();
			m.requestRender(null);

			// The mid label depends on the peak value, so it is refreshed here too. For example,
			// peak 1.0 and mid 1.0 read "50 nits".
			if (state.hdrEnabled && midBrightnessSlider != null)
			{
				midBrightnessSlider.setLabel(MathUtils.formatWhole(50 * state.peakBrightness * state.midBrightness).concat(" nits"));
			}
			if (peakBrightnessSlider != null)
			{
				String text;
				// With HDR on, the label shows peakBrightness × 1000 in nits. Otherwise it shows
				// position / 1500 with two decimals, for example 750 gives "0.50".
				if (state.hdrEnabled)
					text = MathUtils.formatWhole(state.peakBrightness * 1000).concat(" nits");
				else
					text = MathUtils.formatDecimals(2, progress / 1500.0F);
				peakBrightnessSlider.setLabel(text);
			}
		}
		else if (Objects.equals(p1, midBrightnessSlider != null ? midBrightnessSlider.seekBar : null))
		{
			if (state.useFirstSet)
				pref.midBrightnesses[0] = p2;
			else
				pref.midBrightnesses[1] = p2;
			pref.putCustomInt("cParlakliOrta", p2);
			pref.putExtraInt("ortaVar", p2);

			float progress = p2;
			// Always uses the full 0–3000 range with the 0.25 to 4.0 parameters, unlike the
			// three-range peak mapping.
			state.midBrightness = MathUtils.mapBrightness(0.0F, 3000.0F, 0.25, 4.0, progress);

			m.updateShader();
			m.requestRender(null);

			if (midBrightnessSlider != null)
			{
				String text;
				if (state.hdrEnabled)
					text = MathUtils.formatWhole(50 * state.peakBrightness * state.midBrightness).concat(" nits");
				else
					text = MathUtils.formatDecimals(2, progress / 1500.0F);
				midBrightnessSlider.setLabel(text);
			}
		}
		else if (Objects.equals(p1, gammaSlider != null ? gammaSlider.seekBar : null))
		{
			if (state.useFirstSet)
				pref.gammas[0] = p2;
			else
				pref.gammas[1] = p2;
			pref.putCustomInt("cGam", p2);
			// One decimal per step, for example position 22 gives 2.2, which is stored as "gam1".
			float value = p2 / 10.0F;
			pref.putFloat("gam1", value);

			RenderBuffer renderer = m.renderBuffer;
			if (renderer != null)
			{
				// A new seven-element array with the same value in every entry replaces
				// renderer.gammas. The old array is not modified.
				float[] gammas = new float[7];
				for (int j = 0; j < 7; j++)
					gammas[j] = value;
				renderer.gammas = gammas;
			}

			m.updateShader();
			m.requestRender(null);

			if (gammaSlider != null)
				gammaSlider.setLabel(String.valueOf(p2));
		}
		else if (Objects.equals(p1, gammaFineSlider != null ? gammaFineSlider.seekBar : null))
		{
			RenderBuffer renderer = m.renderBuffer;
			if (renderer != null)
			{
				float[] gammas = new float[7];
				// Finer steps than the gamma slider: position 2200 gives 2.2. This value is not
				// persisted.
				for (int j = 0; j < 7; j++)
					gammas[j] = p2 / 1000.0F;
				renderer.gammas = gammas;
			}

			m.updateShader();
			m.requestRender(null);

			if (gammaFineSlider != null)
				gammaFineSlider.setLabel("gamma " + p2);
		}
		else if (Objects.equals(p1, lakeSlider != null ? lakeSlider.seekBar : null))
		{
			// Updates the scalar field and the active set's entry, and persists under both keys.
			// Position 15 gives state.lakeGain 1.5.
			pref.lakeGain = p2;
			if (state.useFirstSet)
				pref.lakeGains[0] = p2;
			else
				pref.lakeGains[1] = p2;
			pref.putInt("g\u00f6l", p2);
			pref.putCustomInt("cG\u00f6l", p2);
			state.lakeGain = p2 / 10.0F;

			m.updateShader();
			m.requestRender(null);

			if (lakeSlider != null)
				lakeSlider.setLabel(String.valueOf(p2));
		}
		else if (Objects.equals(p1, dayGainSlider != null ? dayGainSlider.seekBar : null))
		{
			if (state.useFirstSet)
				pref.dayGains[0] = p2;
			else
				pref.dayGains[1] = p2;
			pref.putCustomInt("cG\u00fcn", p2);
			pref.putInt("g\u00fcn", p2);
			// Same conversion as lake gain: position 15 gives 1.5, stored under both a per-set key
			// and a scalar key.
			state.dayGain = p2 / 10.0F;

			m.updateShader();
			m.requestRender(null);

			if (dayGainSlider != null)
				dayGainSlider.setLabel(String.valueOf(p2));
		}
		else if (Objects.equals(p1, colorBoostSlider != null ? colorBoostSlider.seekBar : null))
		{
			if (state.useFirstSet)
				pref.colorBoosts[0] = p2;
			else
				pref.colorBoosts[1] = p2;
			pref.putCustomInt("cBul", p2);
			pref.putInt("bul", p2);
			// Position / 10, for example -5 gives -0.5.
			state.colorBoost = p2 / 10.0F;

			m.updateShader();
			m.requestRender(null);

			if (colorBoostSlider != null)
				colorBoostSlider.setLabel(String.valueOf(p2));
		}
		else if (Objects.equals(p1, saturationSlider != null ? saturationSlider.seekBar : null))
		{
			int slot = selectedSlot;
			// the first three slots start from a higher base value
			float base = (slot < 0 || slot >= 3) ? 1.0F : 1.3F;
			// Only the selected slot changes. For example, slot 1 at position 15 gives 15 / 75 +
			// 1.3 = 1.5, stored under "tatmin2" and written into renderBuffer.saturations[1].
			pref.saturations[slot] = p2;
			pref.putExtraInt("cDoy" + state.useFirstSet + selectedMode, p2);
			String key = "tatmin" + selectedMode;
			float value = p2 / 75.0F + base;
			pref.putFloat(key, value);

			RenderBuffer renderBuffer = m.renderBuffer;
			if (renderBuffer != null)
			{
				// The renderer's array is changed in place, unlike gammas, so the renderer sees
				// the new entry without a new array.
				float[] saturations = renderBuffer.saturations;
				if (saturations != null)
					saturations[selectedSlot] = value;
			}

			m.updateShader();
			m.requestRender(null);

			if (saturationSlider != null)
				saturationSlider.setLabel(String.valueOf(p2));
		}
		else if (Objects.equals(p1, toneSlider != null ? toneSlider.seekBar : null))
		{
			pref.tones[selectedSlot] = p2;
			pref.putExtraInt("cTon" + state.useFirstSet + selectedMode, p2);
			String key = "tonaj" + selectedMode;
			// No base is added here: position 75 gives 1.0, stored under "tonaj" plus the mode
			// number.
			float value = p2 / 75.0F;
			pref.putFloat(key, value);

			RenderBuffer renderBuffer = m.renderBuffer;
			if (renderBuffer != null)
			{
				float[] toneArray = renderBuffer.tones;
				if (toneArray != null)
					toneArray[selectedSlot] = value;
			}

			m.updateShader();
			m.requestRender(null);

			if (toneSlider != null)
				toneSlider.setLabel(String.valueOf(p2));
		}
		else if (Objects.equals(p1, saturationLevelSlider != null ? saturationLevelSlider.seekBar : null))
		{
			if (state.useFirstSet)
				pref.saturationLevels[0] = p2;
			else
				pref.saturationLevels[1] = p2;
			pref.putCustomInt("cDoyy", p2);
			pref.putInt("doy", p2);
			// negativeSaturation follows the value only below zero. Position -5 sets both fields
			// to -0.5, while position 5 sets saturation to 0.5 and negativeSaturation to 0.
			float value = state.saturation = p2 / 10.0F;
			state.negativeSaturation = p2 >= 0 ? 0.0F : value;

			m.updateShader();
			m.requestRender(null);

			if (saturationLevelSlider != null)
				saturationLevelSlider.setLabel(String.valueOf(p2));
		}
		else if (Objects.equals(p1, blackPointSlider != null ? blackPointSlider.seekBar : null))
		{
			if (state.useFirstSet)
				pref.blackLevels[0] = p2;
			else
				pref.blackLevels[1] = p2;
			pref.putCustomInt("cSiy", p2);
			// Position / 10 becomes the renderer's black point directly, for example 3 gives 0.3.
			float value = p2 / 10.0F;
			pref.putFloat("siy1", value);
			m.getRenderer().blackPoint = value;

			m.updateShader();
			m.requestRender(null);

			if (blackPointSlider != null)
				blackPointSlider.setLabel(String.valueOf(p2));
		}
		else if (Objects.equals(p1, sharpenSlider != null ? sharpenSlider.seekBar : null))
		{
			// negative positions grow exponentially
			Float sharpness = state.sharpness = (p2 >= 0 ? p2 : -(float) Math.pow(1.155F, -p2)) / 100.0F;
			// Positive positions are linear, while -10 gives -(1.155^10) / 100 ≈ -0.0422. The
			// value is saved in the store named by storeName before SettingsTask code 0 is posted.
			ErrorReporter.putFloat(m, "kesski", sharpness, state.storeName);

			if (sharpenSlider != null)
				sharpenSlider.setLabel("sharpen " + state.sharpness);

			m.getProcessingHandler().post(new SettingsTask(this, 0));
		}
		else if (Objects.equals(p1, localContrastSlider != null ? localContrastSlider.seekBar : null))
		{
			// This writes state.sharpness, the same field as the sharpen branch, and posts
			// SettingsTask code 1 to the processing handler.
			state.sharpness = p2 / 100.0F;

			if (localContrastSlider != null)
				localContrastSlider.setLabel("local cntrst " + state.sharpness);

			m.getProcessingHandler().post(new SettingsTask(this, 1));
		}
		else if (Objects.equals(p1, volumeSlider != null ? volumeSlider.seekBar : null))
		{
			((HdrPlayer) m.getPlayer()).setVolume(p2 / 100.0F);

			if (volumeSlider != null)
			{
				// The label shows the volume read back from the player after the thread check, not
				// the position that was requested.
				HdrPlayer player = (HdrPlayer) m.getPlayer();
				player.verifyThread();
				volumeSlider.setLabel("volume " + player.volume);
			}
		}
		else if (Objects.equals(p1, histogramSlider != null ? histogramSlider.seekBar : null))
		{
			// Position / 100, for example 50 gives 0.5. The processing work runs later through
			// SettingsTask code 2.
			state.histogramEq = p2 / 100.0F;

			if (histogramSlider != null)
				histogramSlider.setLabel("histogram eq " + state.histogramEq);

			m.getProcessingHandler().post(new SettingsTask(this, 2));
		}
		else if (Objects.equals(p1, claheSlider != null ? claheSlider.seekBar : null))
		{
			// Much finer steps: position 250 gives 0.025.
			state.claheStrength = p2 / 10000.0F;

			if (claheSlider != null)
				claheSlider.setLabel("hq clahe " + state.claheStrength);

			m.getProcessingHandler().post(new SettingsTask(this, 3));
		}
		else if (Objects.equals(p1, noiseSlider != null ? noiseSlider.seekBar : null))
		{
			// Position / 2000, for example 100 gives 0.05, saved under "noyyys" before
			// SettingsTask code 4 runs.
			Float noise = state.noiseLevel = p2 / 2000.0F;
			ErrorReporter.putFloat(m, "noyyys", noise, state.storeName);

			m.getProcessingHandler().post(new SettingsTask(this, 4));
		}
		else if (Objects.equals(p1, tintSlider != null ? tintSlider.seekBar : null))
		{
			// Not persisted and not labelled, and it only takes effect through the shader rebuild.
			state.tint = p2 / 100.0F;

			m.updateShader();
			m.requestRender(null);
		}
		else if (Objects.equals(p1, kelvinSlider != null ? kelvinSlider.seekBar : null))
		{
			// Shares the full temperature path with the reset button, including persistence and
			// the recolouring of the swatches.
			setTemperature(p2);
		}
		else if (Objects.equals(p1, midtoneGainSlider != null ? midtoneGainSlider.seekBar : null))
		{
			// Unlike the lake slider, this writes only the scalar pref.lakeGain, not the per-set
			// array. The live value is the same position / 10.
			pref.lakeGain = p2;
			pref.putInt("g\u00f6l", p2);
			state.lakeGain = p2 / 10.0F;

			m.updateShader();
			m.requestRender(null);

			if (midtoneGainSlider != null)
				midtoneGainSlider.setLabel(String.valueOf(p2));
		}
		else if (Objects.equals(p1, secondGunGainSlider != null ? secondGunGainSlider.seekBar : null))
		{
			pref.dayGain = p2;
			pref.putInt("g\u00fcn", p2);
			state.dayGain = p2 / 10.0F;

			m.updateShader();
			m.requestRender(null);

			if (secondGunGainSlider != null)
				secondGunGainSlider.setLabel(String.valueOf(p2));
		}
		else if (Objects.equals(p1, secondBulSlider != null ? secondBulSlider.seekBar : null))
		{
			pref.colorBoost = p2;
			pref.putInt("bul", p2);
			state.colorBoost = p2 / 10.0F;

			m.updateShader();
			m.requestRender(null);

			if (secondBulSlider != null)
				secondBulSlider.setLabel(String.valueOf(p2));
		}
		else if (Objects.equals(p1, dayOffsetSlider != null ? dayOffsetSlider.seekBar : null))
		{
			// Same conversion as the saturation level slider, but it writes only pref.saturation
			// and "doy".
			pref.saturation = p2;
			pref.putInt("doy", p2);
			float value = state.saturation = p2 / 10.0F;
			state.negativeSaturation = p2 >= 0 ? 0.0F : value;

			m.updateShader();
			m.requestRender(null);

			if (dayOffsetSlider != null)
				dayOffsetSlider.setLabel(String.valueOf(p2));
		}
		else if (Objects.equals(p1, brightnessSlider != null ? brightnessSlider.seekBar : null))
		{
			// Shares the peak mapping with the peak brightness slider but stores under "parlakli".
			// It also updates the contrast slider's nits label.
			pref.brightness = p2;
			pref.putInt("parlakli", p2);

			float segmentStart;
			float segmentLength;
			double curveStart;
			double curveEnd;
			if (p2 >= 1500)
			{
				segmentStart = 0.0F;
				segmentLength = 3000.0F;
				curveStart = 0.1;
				curveEnd = 10.0;
			}
			else if (p2 >= 300)
			{
				segmentStart = 300.0F;
				segmentLength = 2700.0F;
				curveStart = 0.05;
				curveEnd = 20.0;
			}
			else
			{
				segmentStart = 0.0F;
				segmentLength = 600.0F;
				curveStart = 0.0005;
				curveEnd = 5.0;
			}
			float progress = p2;
			state.peakBrightness = MathUtils.mapBrightness(segmentStart, segmentLength, curveStart, curveEnd, progress);

			m.updateShader();
			m.requestRender(null);

			if (state.hdrEnabled && contrastSlider != null)
			{
				contrastSlider.setLabel(MathUtils.formatWhole(50 * state.peakBrightness * state.midBrightness).concat(" nits"));
			}
			if (brightnessSlider != null)
			{
				String text;
				if (state.hdrEnabled)
					text = MathUtils.formatWhole(state.peakBrightness * 1000).concat(" nits");
				else
					text = MathUtils.formatDecimals(2, progress / 1500.0F);
				brightnessSlider.setLabel(text);
			}

			// Runs after the shader update, so the controls get brightness from the new peak
			// value.
			applyBrightness();
		}
		else if (Objects.equals(p1, contrastSlider != null ? contrastSlider.seekBar : null))
		{
			// Stores the position in pref.midBrightness and under "parlakliOrta" and sets
			// state.midBrightness, using the same 0–3000 curve as the mid brightness slider.
			pref.midBrightness = p2;
			pref.putInt("parlakliOrta", p2);

			float progress = p2;
			state.midBrightness = MathUtils.mapBrightness(0.0F, 3000.0F, 0.25, 4.0, progress);

			m.updateShader();
			m.requestRender(null);

			if (contrastSlider != null)
			{
				String text;
				if (state.hdrEnabled)
					text = MathUtils.formatWhole(50 * state.peakBrightness * state.midBrightness).concat(" nits");
				else
					text = MathUtils.formatDecimals(2, progress / 1500.0F);
				contrastSlider.setLabel(text);
			}

			// Like brightness, this sends the new combined value to the controls, and only when
			// HDR is enabled.
			applyBrightness();
		}
		else if (Objects.equals(p1, speedSlider != null ? speedSlider.seekBar : null))
		{
			// Speed is position / 100, so 150 gives 1.50x. The player change is posted to the view
			// handler.
			float speed = state.playbackSpeed = p2 / 100.0F;

			m.getViewHandler().post(new SettingsTask(this, 5));

			if (speedSlider != null)
				speedSlider.setLabel(MathUtils.formatDecimals(2, speed).concat("x"));
		}
	}


	/**
	 * Touch start and stop need no action, because every change is handled in onProgressChanged.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar p1)
	{
	}


	/**
	 * Kept empty for the same reason as onStartTrackingTouch.
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar p1)
	{
	}
}
