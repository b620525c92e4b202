/*
 * Builds the on-screen control panel for the display settings screen and turns device rotation
 * into a stored rotation offset. The constructor measures the screen, sizes the icon views and
 * layouts to a square of the shorter side, and creates sliders and buttons; which ones it creates
 * depends on flags in HdrState. It groups them into arrays and passes those to an
 * HdrSettingsController. After construction, applyBrightness dims every grouped control to one
 * gray level, and toggleControls and showControls hide and restore the panel while keeping the
 * shared hidden flag current. onOrientationChanged writes rotationOffset into HdrState and asks
 * the activity to apply it; the offset helpers run during init and read scaleFactor, buttonSize
 * and screenSize, so those three must be assigned first.
 */
package app.display.settings

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.OrientationEventListener
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils

import app.hdr.setup.MediaKind
import app.hdr.setup.ServiceLayout
import app.hdr.setup.HdrState
import ui.ViewUtils

import com.bistarma.hdrvider.MainActivity
import com.google.android.exoplayer2.ui.DefaultTimeBar
import util.MathUtils
import common.AppUtils
import org.ruplauer.R

/**
 * Gets orientation callbacks through its OrientationEventListener base, built with the activity as
 * context. Every control is created once in init and kept in a nullable field, and that field
 * stays null when the settings flags skip the control.
 */
class RotationUiController(
    val serviceLayout: ServiceLayout,
    val activity: MainActivity,
    val topLayout: ConstraintLayout,
    val bottomLayout: ConstraintLayout,
    val filterLayout: ConstraintLayout,
    val settings: HdrState
) : OrientationEventListener(activity) {
    /**
     * Width from serviceLayout.getScreenWidth(). Every size and offset in this class is derived
     * from it, alone or together with screenHeight.
     */
    val screenSize: Int
    /**
     * Read from serviceLayout.screenHeight. init fills that value from display metrics only while
     * it is still null, so a height already stored on serviceLayout is kept.
     */
    val screenHeight: Int
    /**
     * One eighth of the width, truncated by integer division; a 1080 px wide screen gives 135 and
     * halfButtonSize 67.
     */
    val buttonSize: Int
    val halfButtonSize: Int
    /**
     * Two button sizes divided by the shorter screen side. On a 1080 x 2340 screen that is 270 /
     * 1080 = 0.25. computeSliderOffset scales every slider position by it.
     */
    val scaleFactor: Float
    /**
     * screenMax takes the height and screenMin the width exactly as they are; the two are never
     * compared.
     */
    val screenMax: Int
    val screenMin: Int
    /**
     * kelvinSlider through toneSlider, and the color buttons through restoreBackupButton, are
     * created only when settings.filterMode is set, and they sit on filterLayout.
     */
    var kelvinSlider: SliderControl? = null
    var peakSlider: SliderControl? = null
    var midSlider: SliderControl? = null
    var gammaSmallSlider: SliderControl? = null
    var satSmallSlider: SliderControl? = null
    var blackSlider: SliderControl? = null
    var toneSlider: SliderControl? = null
    var shadowSlider: SliderControl? = null
    var brightSmallSlider: SliderControl? = null
    var contrastSmallSlider: SliderControl? = null
    var saturationSlider: SliderControl? = null
    var redButton: ButtonControl? = null
    var yellowButton: ButtonControl? = null
    var greenButton: ButtonControl? = null
    var blackButton: ButtonControl? = null
    var blueButton: ButtonControl? = null
    var magentaButton: ButtonControl? = null
    var zeroScreenButton: ButtonControl? = null
    var zeroColorButton: ButtonControl? = null
    var exitButton: ButtonControl? = null
    var backupButton: ButtonControl? = null
    var restoreBackupButton: ButtonControl? = null
    /**
     * profileSpinner and warmthSlider through speedSlider are created only when filter mode is off
     * or showMainSliders is set, and they sit on topLayout.
     */
    var profileSpinner: Spinner? = null
    var warmthSlider: SliderControl? = null
    var sparkleSlider: SliderControl? = null
    var gammaSlider: SliderControl? = null
    var shadowTuneSlider: SliderControl? = null
    var lightSlider: SliderControl? = null
    var contrastSlider: SliderControl? = null
    var satSlider: SliderControl? = null
    var speedSlider: SliderControl? = null
    /**
     * sharpenSlider through gammaFineSlider exist only when extraSlidersEnabled is set and sit on
     * arayZCmd. Each has its own flag as well, except gammaFineSlider.
     */
    var sharpenSlider: SliderControl? = null
    var localContrastSlider: SliderControl? = null
    var volumeSlider: SliderControl? = null
    var histogramSlider: SliderControl? = null
    var claheSlider: SliderControl? = null
    var noiseSlider: SliderControl? = null
    var tintSlider: SliderControl? = null
    var gammaFineSlider: SliderControl? = null
    /**
     * noiseButton needs both extraSlidersEnabled and noiseButtonEnabled. menuButton needs only
     * extraSlidersEnabled and is placed on constraintLayout rather than arayZCmd.
     */
    var noiseButton: ButtonControl? = null
    var menuButton: ButtonControl? = null
    /**
     * resetButton, rotateButton and menuToggleButton are always created on bottomLayout;
     * resetButton is hidden as soon as it exists.
     */
    var resetButton: ButtonControl? = null
    var rotateButton: ButtonControl? = null
    var menuToggleButton: ButtonControl? = null
    var speedZeroButton: ButtonControl? = null
    var screenZeroButton: ButtonControl? = null
    var histeriButton: ButtonControl? = null
    var refWhiteButton: ButtonControl? = null
    var refGrayButton: ButtonControl? = null
    /**
     * adsOffButton and restorePurchaseButton are created only while settings.adsRemoved is false;
     * otherwise they stay null.
     */
    var adsOffButton: ButtonControl? = null
    var restorePurchaseButton: ButtonControl? = null
    var settingsButton: ButtonControl? = null
    var playerControls: PlayerControls? = null
    /**
     * Assigned at the very end of init, so it is ready once construction returns; showControls
     * reads the activity through it.
     */
    lateinit var settingsController: HdrSettingsController
    /**
     * These arrays hold the same objects as the fields above. They are handed to
     * settingsController, and sliderArray and buttonArray are also walked by applyBrightness.
     */
    var sliderArray: Array<SliderControl?>? = null
    var buttonArray: Array<ButtonControl?>? = null
    var colorButtons: Array<ButtonControl?>? = null
    /**
     * Set true by toggleControls when it hides the panel and reset by showControls. It starts
     * false even when init hides the layouts because activity.controlsHidden is set.
     */
    var hidden = false

    init {
        screenSize = serviceLayout.getScreenWidth()
        var windowManager = this.serviceLayout.activity.getWindowManager()
        // The height is measured only once per serviceLayout; the !! on the next line depends on
        // this branch having filled it.
        if (serviceLayout.screenHeight == null) {
            var displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            this.serviceLayout.screenHeight = displayMetrics.heightPixels
        }
        screenHeight = serviceLayout.screenHeight!!
        buttonSize = this.screenSize / 8
        halfButtonSize = buttonSize / 2
        // The float division keeps the fraction. With buttonSize 135 and a shorter side of 1080
        // the result is 0.25, not 0.
        scaleFactor = (((this.buttonSize * 2).toFloat()) / (if (this.screenSize <= screenHeight) screenSize else screenHeight).toFloat())
        screenMax = screenHeight
        screenMin = this.screenSize
        var buttons = arrayOf(
            activity.getBinding().firstIcon,
            activity.getBinding().secondIcon,
            activity.getBinding().thirdIcon,
            activity.getBinding().fourthIcon,
            activity.getBinding().fifthIcon,
            activity.getBinding().sixthIcon,
            activity.getBinding().seventhIcon,
            activity.getBinding().eighthIcon,
            activity.getBinding().ninthIcon,
            activity.getBinding().tenthIcon
        )
        // Each of the ten icon views becomes a square one seventh of the width, e.g. 154 x 154 px
        // at 1080 px.
        for (imageView in buttons) {
            var layoutParams = imageView.layoutParams
            layoutParams.width = this.screenSize / 7
            layoutParams.height = layoutParams.width
            imageView.layoutParams = layoutParams
        }
        // topLayout, bottomLayout, filterLayout and arayZCmd each become a square of the shorter
        // screen side, so a 1080 x 2340 screen gives 1080 x 1080 in either orientation.
        var layoutParams2 = topLayout.layoutParams
        layoutParams2.width =
            if (this.screenSize <= screenHeight) this.screenSize else screenHeight
        layoutParams2.height =
            if (this.screenSize <= screenHeight) this.screenSize else screenHeight
        topLayout.layoutParams = layoutParams2
        var layoutParams3 = bottomLayout.layoutParams
        layoutParams3.width =
            if (this.screenSize <= screenHeight) this.screenSize else screenHeight
        layoutParams3.height =
            if (this.screenSize <= screenHeight) this.screenSize else screenHeight
        bottomLayout.layoutParams = layoutParams3
        var layoutParams4 = filterLayout.layoutParams
        layoutParams4.width =
            if (this.screenSize <= screenHeight) this.screenSize else screenHeight
        layoutParams4.height =
            if (this.screenSize <= screenHeight) this.screenSize else screenHeight
        filterLayout.layoutParams = layoutParams4
        var layoutParams5 = activity.getBinding().arayZCmd.layoutParams
        layoutParams5.width =
            if (this.screenSize <= screenHeight) this.screenSize else screenHeight
        layoutParams5.height =
            if (this.screenSize <= screenHeight) this.screenSize else screenHeight
        activity.getBinding().arayZCmd.layoutParams = layoutParams5
        // getMetrics refreshes this metrics object before scaledDensity is read. TextView.textSize
        // is set in sp, which Android multiplies by scaledDensity, so 30 / scaledDensity sp comes
        // out as 30 px on any density; the reference buttons divide it by 1.3 to get about 23 px.
        var resourceMetrics = this.activity.resources.displayMetrics
        this.activity.windowManager.defaultDisplay.getMetrics(resourceMetrics)
        var textSize = 30.0f / resourceMetrics.scaledDensity
        // Filter-mode panel. Every control in this block goes on filterLayout.
        if (this.settings.filterMode) {
            // computeSliderOffset(-1.5) is 0 for any scaleFactor, because 0.6 + 0.4 * -1.5 = 0, so
            // this slider sits at the zero offset.
            kelvinSlider = SliderControl(
                activity,
                this.filterLayout,
                this.serviceLayout,
                this.screenSize / 2,
                this.halfButtonSize,
                0.2f,
                computeSliderOffset(-1.5f),
                20,
                100,
                65,
                R.drawable.sicak_kaydirgaci,
                "6500 K"
            )
            // With scaleFactor 0.25, the offsets -0.5 and 0.5 used here and in midSlider give 0.1
            // and 0.2.
            peakSlider = SliderControl(
                activity,
                this.filterLayout,
                this.serviceLayout,
                this.screenSize / 2,
                this.halfButtonSize,
                0.2f,
                computeSliderOffset(-0.5f),
                0,
                3000,
                0,
                R.drawable.tepe_kaydirgaci,
                "1.00"
            )
            midSlider = SliderControl(
                this.activity,
                this.filterLayout,
                this.serviceLayout,
                this.screenSize / 2,
                this.halfButtonSize,
                0.2f,
                computeSliderOffset(0.5f),
                0,
                3000,
                0,
                R.drawable.ort_kaydirgaci,
                "1.00"
            )
            // The small sliders come in pairs that share one computed offset: 3.5 for gammaSmall
            // and black, 2.5 for satSmall and contrastSmall, 1.5 for shadow and brightSmall, 6.0
            // for saturation and tone. Within each pair, one passes 0.45 and the other 0.03 as the
            // preceding float.
            gammaSmallSlider = SliderControl(
                this.activity,
                this.filterLayout,
                this.serviceLayout,
                this.screenSize / 3,
                this.halfButtonSize,
                0.45f,
                computeSliderOffset(3.5f),
                -6,
                6,
                0,
                R.drawable.gamma_kaydirgaci_kucuk,
                "0"
            )
            satSmallSlider = SliderControl(
                this.activity,
                this.filterLayout,
                this.serviceLayout,
                this.screenSize / 3,
                this.halfButtonSize,
                0.45f,
                computeSliderOffset(2.5f),
                -4,
                4,
                0,
                R.drawable.tatmin_kaydirgaci_kucuk,
                "0"
            )
            blackSlider = SliderControl(
                this.activity,
                this.filterLayout,
                this.serviceLayout,
                this.screenSize / 3,
                this.halfButtonSize,
                0.03f,
                computeSliderOffset(3.5f),
                -6,
                6,
                0,
                R.drawable.siya_kaydirgaci_kucuk,
                "0"
            )
            shadowSlider = SliderControl(
                this.activity,
                this.filterLayout,
                this.serviceLayout,
                this.screenSize / 3,
                this.halfButtonSize,
                0.03f,
                computeSliderOffset(1.5f),
                -8,
                8,
                0,
                R.drawable.golge_kaydirgaci_kucuk,
                "0"
            )
            brightSmallSlider = SliderControl(
                this.activity,
                this.filterLayout,
                this.serviceLayout,
                this.screenSize / 3,
                this.halfButtonSize,
                0.45f,
                computeSliderOffset(1.5f),
                -8,
                8,
                0,
                R.drawable.acik_kaydirgaci_kucuk,
                "0"
            )
            contrastSmallSlider = SliderControl(
                this.activity,
                this.filterLayout,
                this.serviceLayout,
                this.screenSize / 3,
                this.halfButtonSize,
                0.03f,
                computeSliderOffset(2.5f),
                -4,
                4,
                0,
                R.drawable.karsi_kaydirgaci_kucuk,
                "0"
            )
            saturationSlider = SliderControl(
                this.activity,
                this.filterLayout,
                this.serviceLayout,
                this.screenSize / 3,
                this.halfButtonSize,
                0.45f,
                computeSliderOffset(6.0f),
                -50,
                50,
                0,
                R.drawable.tatmin_kaydirgaci_kucuk,
                "0"
            )
            toneSlider = SliderControl(
                this.activity,
                this.filterLayout,
                this.serviceLayout,
                this.screenSize / 3,
                this.halfButtonSize,
                0.03f,
                computeSliderOffset(6.0f),
                -50,
                50,
                0,
                R.drawable.titrek_kaydirgac_kucuk,
                "0"
            )
            // The six color buttons share the row from computeSliderOffset(4.5), which is 0.6 at
            // scaleFactor 0.25, and differ only by their 1.0 to 6.0 float argument and their two
            // drawables.
            redButton = ButtonControl(
                activity,
                this.serviceLayout,
                this.filterLayout,
                this.buttonSize,
                1.0f,
                computeSliderOffset(4.5f),
                8388659,
                R.drawable.kirmiz_kapali,
                R.drawable.kirmiz_acik
            )
            yellowButton = ButtonControl(
                this.activity,
                this.serviceLayout,
                this.filterLayout,
                this.buttonSize,
                6.0f,
                computeSliderOffset(4.5f),
                8388659,
                R.drawable.sari_kapali,
                R.drawable.sari_acik
            )
            greenButton = ButtonControl(
                this.activity,
                this.serviceLayout,
                this.filterLayout,
                this.buttonSize,
                2.0f,
                computeSliderOffset(4.5f),
                8388659,
                R.drawable.yesi_kapali,
                R.drawable.yesi_acik
            )
            blackButton = ButtonControl(
                this.activity,
                this.serviceLayout,
                this.filterLayout,
                this.buttonSize,
                4.0f,
                computeSliderOffset(4.5f),
                8388659,
                R.drawable.siya_kapali,
                R.drawable.siya_acik
            )
            blueButton = ButtonControl(
                this.activity,
                this.serviceLayout,
                this.filterLayout,
                this.buttonSize,
                3.0f,
                computeSliderOffset(4.5f),
                8388659,
                R.drawable.mav_kapali,
                R.drawable.mav_acik
            )
            magentaButton = ButtonControl(
                this.activity,
                this.serviceLayout,
                this.filterLayout,
                this.buttonSize,
                5.0f,
                computeSliderOffset(4.5f),
                8388659,
                R.drawable.mac_kapali,
                R.drawable.mac_acik
            )
            // These buttons use computeButtonOffset, not computeSliderOffset. At a width of 1080,
            // 3.5 gives 0.4375 and 2.5 gives 0.3125.
            zeroScreenButton = ButtonControl(
                this.activity,
                this.serviceLayout,
                this.filterLayout,
                this.buttonSize,
                0.0f,
                computeButtonOffset(3.5f),
                8388693,
                R.drawable.ekran_sifir,
                R.drawable.ekran_sifir
            )
            zeroColorButton = ButtonControl(
                this.activity,
                this.serviceLayout,
                this.filterLayout,
                this.buttonSize,
                0.0f,
                computeButtonOffset(2.5f),
                8388693,
                R.drawable.reng_sifir,
                R.drawable.reng_sifir
            )
            // exitButton and backupButton both use computeButtonOffset(7.0), which is 0.875 at a
            // width of 1080; they differ only by the 7.0 versus 0.0 float.
            exitButton = ButtonControl(
                this.activity,
                this.serviceLayout,
                this.filterLayout,
                this.buttonSize,
                7.0f,
                computeButtonOffset(7.0f),
                8388693,
                R.drawable.cik,
                R.drawable.cik
            )
            backupButton = ButtonControl(
                this.activity,
                this.serviceLayout,
                this.filterLayout,
                this.buttonSize,
                0.0f,
                computeButtonOffset(7.0f),
                8388693,
                R.drawable.kayd_yedek,
                R.drawable.kayd_yedek
            )
            restoreBackupButton = ButtonControl(
                this.activity,
                this.serviceLayout,
                this.filterLayout,
                this.buttonSize,
                0.0f,
                computeButtonOffset(6.0f),
                8388693,
                R.drawable.yukle_yedek,
                R.drawable.yukle_yedek
            )
            // Only the red button is toggled here. It runs after all six color buttons exist, so
            // it starts in the opposite toggle state from the other five.
            redButton!!.toggle()
        }
        // The main sliders and the spinner also appear in filter mode when showMainSliders is set,
        // and then both panels are built.
        if (!this.settings.filterMode || this.settings.showMainSliders) {
            // createSpinner's result is cast to Spinner?. setupSpinner receives it as a View only
            // after it exists.
            profileSpinner = serviceLayout.createSpinner(
                activity,
                topLayout,
                serviceLayout.spinnerLayoutId,
                this.screenSize / 2,
                this.halfButtonSize,
                8388659,
                0.13f,
                computeSliderOffset(-1.0f)
            ) as Spinner?
            serviceLayout.setupSpinner(this.profileSpinner as View, activity)
            // Offset 0.0 gives 0.6 * scaleFactor, e.g. 0.15. Later main sliders step by whole rows
            // up to speedSlider at 5.5, which gives 0.7.
            warmthSlider = SliderControl(
                this.activity,
                this.topLayout,
                this.serviceLayout,
                this.screenSize / 2,
                this.halfButtonSize,
                0.03f,
                computeSliderOffset(0.0f),
                20,
                100,
                65,
                R.drawable.sicak_kaydirgaci,
                "6500 K"
            )
            sparkleSlider = SliderControl(
                this.activity,
                this.topLayout,
                this.serviceLayout,
                this.screenSize / 2,
                this.halfButtonSize,
                0.03f,
                computeSliderOffset(1.0f),
                0,
                3000,
                0,
                R.drawable.parla_kaydirgaci,
                "1.00"
            )
            gammaSlider = SliderControl(
                this.activity,
                this.topLayout,
                this.serviceLayout,
                this.screenSize / 2,
                this.halfButtonSize,
                0.03f,
                computeSliderOffset(2.0f),
                0,
                3000,
                0,
                R.drawable.gamma_kaydirgaci,
                "1.00"
            )
            // shadowTuneSlider and lightSlider share offset 3.0, and contrastSlider and satSlider
            // share 4.0, again split by 0.03 versus 0.45.
            shadowTuneSlider = SliderControl(
                this.activity,
                this.topLayout,
                this.serviceLayout,
                this.screenSize / 3,
                this.halfButtonSize,
                0.03f,
                computeSliderOffset(3.0f),
                -8,
                8,
                0,
                R.drawable.golge_kaydirgaci_kucuk,
                "0"
            )
            lightSlider = SliderControl(
                this.activity,
                this.topLayout,
                this.serviceLayout,
                this.screenSize / 3,
                this.halfButtonSize,
                0.45f,
                computeSliderOffset(3.0f),
                -8,
                8,
                0,
                R.drawable.acik_kaydirgaci_kucuk,
                "0"
            )
            contrastSlider = SliderControl(
                this.activity,
                this.topLayout,
                this.serviceLayout,
                this.screenSize / 3,
                this.halfButtonSize,
                0.03f,
                computeSliderOffset(4.0f),
                -4,
                4,
                0,
                R.drawable.karsi_kaydirgaci_kucuk,
                "0"
            )
            satSlider = SliderControl(
                this.activity,
                this.topLayout,
                this.serviceLayout,
                this.screenSize / 3,
                this.halfButtonSize,
                0.45f,
                computeSliderOffset(4.0f),
                -4,
                4,
                0,
                R.drawable.tatmin_kaydirgaci_kucuk,
                "0"
            )
            speedSlider = SliderControl(
                this.activity,
                this.topLayout,
                this.serviceLayout,
                this.screenSize / 2,
                this.halfButtonSize,
                0.03f,
                computeSliderOffset(5.5f),
                1,
                300,
                100,
                R.drawable.hiz_kaydirgaci,
                "1.00x"
            )
        }
        if (this.settings.extraSlidersEnabled) {
            // Each enabled extra slider takes the next row
            var i = 0
            if (this.settings.sharpenEnabled) {
                // Row 0: -1.4 gives scaleFactor * (0.6 - 0.56), i.e. 0.01 at scaleFactor 0.25.
                sharpenSlider = SliderControl(
                    this.activity,
                    this.activity.getBinding().arayZCmd,
                    this.serviceLayout,
                    this.screenSize / 2,
                    this.halfButtonSize,
                    0.03f,
                    computeSliderOffset((0 * 0.7f) + (-1.4f)),
                    -100,
                    100,
                    100,
                    R.drawable.tatmin_kaydirgaci_kucuk,
                    "sharpen"
                )
                // Assigning 1 has the same effect as the increments below, because i is still 0 at
                // this point.
                i = 1
            }
            if (this.settings.localContrastEnabled) {
                localContrastSlider = SliderControl(
                    this.activity,
                    this.activity.getBinding().arayZCmd,
                    this.serviceLayout,
                    this.screenSize / 2,
                    this.halfButtonSize,
                    0.03f,
                    computeSliderOffset((i * 0.7f) + (-1.4f)),
                    0,
                    200,
                    0,
                    R.drawable.tatmin_kaydirgaci_kucuk,
                    "local contrast"
                )
                i++
            }
            if (this.settings.volumeEnabled) {
                volumeSlider = SliderControl(
                    this.activity,
                    this.activity.getBinding().arayZCmd,
                    this.serviceLayout,
                    this.screenSize / 2,
                    this.halfButtonSize,
                    0.03f,
                    computeSliderOffset((i * 0.7f) + (-1.4f)),
                    0,
                    100,
                    100,
                    R.drawable.tatmin_kaydirgaci_kucuk,
                    "volume"
                )
                i++
            }
            if (this.settings.histogramEnabled) {
                histogramSlider = SliderControl(
                    this.activity,
                    this.activity.getBinding().arayZCmd,
                    this.serviceLayout,
                    this.screenSize / 2,
                    this.halfButtonSize,
                    0.03f,
                    computeSliderOffset((i * 0.7f) + (-1.4f)),
                    0,
                    100,
                    50,
                    R.drawable.tatmin_kaydirgaci_kucuk,
                    "histogram eq"
                )
                i++
            }
            // histogramEnabled gates both this slider and histogramSlider, so the two always take
            // two consecutive rows together.
            if (this.settings.histogramEnabled) {
                claheSlider = SliderControl(
                    this.activity,
                    this.activity.getBinding().arayZCmd,
                    this.serviceLayout,
                    this.screenSize / 2,
                    this.halfButtonSize,
                    0.03f,
                    computeSliderOffset((i * 0.7f) + (-1.4f)),
                    0,
                    200,
                    30,
                    R.drawable.tatmin_kaydirgaci_kucuk,
                    "hq clahe"
                )
                i++
            }
            if (this.settings.noiseEnabled) {
                noiseSlider = SliderControl(
                    this.activity,
                    this.activity.getBinding().arayZCmd,
                    this.serviceLayout,
                    this.screenSize / 2,
                    this.halfButtonSize,
                    0.03f,
                    computeSliderOffset((i * 0.7f) + (-1.4f)),
                    0,
                    30,
                    0,
                    R.drawable.tatmin_kaydirgaci_kucuk,
                    "noise"
                )
                i++
            }
            if (this.settings.tintEnabled) {
                tintSlider = SliderControl(
                    this.activity,
                    this.activity.getBinding().arayZCmd,
                    this.serviceLayout,
                    this.screenSize / 2,
                    this.halfButtonSize,
                    0.03f,
                    computeSliderOffset((i * 0.7f) + (-1.4f)),
                    -600,
                    600,
                    0,
                    R.drawable.tatmin_kaydirgaci_kucuk,
                    "tint"
                )
                i++
            }
            // gammaFineSlider is created whenever the extra sliders are, on the next free row.
            // With only sharpen and volume enabled, i is 2, the argument is 0.0 and the offset is
            // 0.15 at scaleFactor 0.25.
            gammaFineSlider = SliderControl(
                this.activity,
                this.activity.getBinding().arayZCmd,
                this.serviceLayout,
                this.screenSize / 2,
                this.halfButtonSize,
                0.03f,
                computeSliderOffset((i * 0.7f) + (-1.4f)),
                -800,
                800,
                0,
                R.drawable.gamma_kaydirgaci_kucuk,
                "gamma"
            )
            if (this.settings.noiseButtonEnabled) {
                noiseButton = ButtonControl(
                    this.activity,
                    this.serviceLayout,
                    this.activity.getBinding().arayZCmd,
                    this.buttonSize,
                    0.0f,
                    computeButtonOffset(0.0f),
                    8388693,
                    R.drawable.parazit_kapali,
                    R.drawable.parazit_acik
                )
            }
            // menuButton goes on the activity's constraintLayout, so it is not hidden together
            // with arayZCmd.
            menuButton = ButtonControl(
                this.activity,
                this.serviceLayout,
                this.activity.getBinding().constraintLayout,
                this.buttonSize,
                0.0f,
                computeButtonOffset(0.0f),
                8388661,
                R.drawable.menu_kapali,
                R.drawable.menu_acik
            )
        }
        // No drawables are passed. The button is hidden right away and keeps its place in
        // buttonArray.
        resetButton = ButtonControl(
            activity,
            this.serviceLayout,
            this.bottomLayout,
            this.buttonSize,
            0.0f,
            computeButtonOffset(2.0f),
            8388693,
            null,
            null
        )
        resetButton!!.hide()
        rotateButton = ButtonControl(
            activity,
            this.serviceLayout,
            this.bottomLayout,
            this.buttonSize,
            0.0f,
            computeButtonOffset(1.0f),
            8388693,
            null,
            null
        )
        // rotateButton is also built without drawables, so its background is set directly on its
        // view.
        rotateButton!!.view?.setBackgroundResource(R.drawable.don)
        menuToggleButton = ButtonControl(
            activity,
            this.serviceLayout,
            this.bottomLayout,
            this.buttonSize,
            0.0f,
            computeButtonOffset(0.0f),
            8388693,
            R.drawable.menu_kapali,
            R.drawable.menu_acik
        )
        // speedZeroButton and screenZeroButton pass null as the second drawable, unlike the
        // toggling buttons that pass an off and an on image.
        speedZeroButton = ButtonControl(
            this.activity,
            this.serviceLayout,
            this.topLayout,
            this.buttonSize,
            0.0f,
            computeButtonOffset(3.0f),
            8388693,
            R.drawable.hiz_sifir,
            null
        )
        screenZeroButton = ButtonControl(
            activity,
            this.serviceLayout,
            this.topLayout,
            this.buttonSize,
            0.0f,
            computeButtonOffset(4.0f),
            8388693,
            R.drawable.ekran_sifir,
            null
        )
        histeriButton = ButtonControl(
            activity,
            this.serviceLayout,
            this.topLayout,
            this.buttonSize,
            7.0f,
            computeButtonOffset(0.0f),
            8388693,
            R.drawable.histeri_kapali,
            R.drawable.histeri_acik
        )
        refWhiteButton = ButtonControl(
            activity,
            this.serviceLayout,
            this.topLayout,
            this.buttonSize,
            0.0f,
            computeButtonOffset(6.0f),
            8388693,
            null,
            null
        )
        // The reference buttons show text instead of images: black text on light gray (230) for
        // refWhiteButton and on mid gray (127) for refGrayButton, sized from textSize.
        refWhiteButton!!.view?.text = activity.getString(R.string.refbeyaz)
        refWhiteButton!!.view?.setTextColor(Color.rgb(0, 0, 0))
        refWhiteButton!!.view?.textSize = textSize / 1.3f
        refWhiteButton!!.view?.setBackgroundColor(Color.rgb(230, 230, 230))
        refGrayButton = ButtonControl(
            this.activity,
            this.serviceLayout,
            this.topLayout,
            this.buttonSize,
            1.0f,
            computeButtonOffset(6.0f),
            8388693,
            null,
            null
        )
        refGrayButton!!.view?.text = this.activity.getString(R.string.refgri)
        refGrayButton!!.view?.setTextColor(Color.rgb(0, 0, 0))
        refGrayButton!!.view?.textSize = textSize / 1.3f
        refGrayButton!!.view?.setBackgroundColor(Color.rgb(127, 127, 127))
        // Both ad-related buttons check the same flag, so either both exist or both stay null.
        if (!this.settings.adsRemoved) {
            adsOffButton = ButtonControl(
                this.activity,
                this.serviceLayout,
                this.topLayout,
                this.buttonSize,
                0.0f,
                computeButtonOffset(7.0f),
                8388693,
                R.drawable.reklo,
                R.drawable.reklo
            )
        }
        if (!this.settings.adsRemoved) {
            restorePurchaseButton = ButtonControl(
                this.activity,
                this.serviceLayout,
                this.topLayout,
                this.buttonSize,
                1.0f,
                computeButtonOffset(7.0f),
                8388693,
                R.drawable.reklo_kurta,
                R.drawable.reklo_kurta
            )
        }
        // Three quarters of a button with integer math, e.g. 135 * 3 / 4 = 101.
        settingsButton = ButtonControl(
            this.activity,
            this.serviceLayout,
            this.topLayout,
            (this.buttonSize * 3) / 4,
            0.0f,
            computeButtonOffset(0.0f),
            8388659,
            R.drawable.ayarlar,
            R.drawable.ayarlar
        )
        // The player controls get the width minus one button, e.g. 1080 - 135 = 945 px.
        playerControls =
            serviceLayout.createPlayerControls(this.activity, this.bottomLayout, this.screenSize - this.buttonSize)
        playerControls!!.setShowNextButton(false)
        playerControls!!.setShowPreviousButton(false)
        playerControls!!.setShowRewindButton(false)
        playerControls!!.setShowFastForwardButton(false)
        playerControls!!.setShowSubtitleButton(true)
        playerControls!!.setShowShuffleButton(false)
        playerControls!!.setRepeatToggleModes(1)
        // Entries for sliders that were not created, for example in filter mode without
        // showMainSliders, are null here.
        sliderArray = arrayOf(
            warmthSlider,
            shadowTuneSlider,
            lightSlider,
            contrastSlider,
            satSlider,
            sparkleSlider,
            speedSlider,
            gammaSlider
        )
        // Index 3 and 10 always hold null, and any button that was not created also appears as
        // null, so the array always has 13 entries.
        buttonArray = arrayOf(
            resetButton,
            rotateButton,
            menuToggleButton,
            null,
            speedZeroButton,
            adsOffButton,
            restorePurchaseButton,
            settingsButton,
            screenZeroButton,
            histeriButton,
            null,
            menuButton,
            noiseButton
        )
        // Kept only as a local; it is passed to the controller and never stored on this class.
        val panelSliders = arrayOf(
            kelvinSlider,
            peakSlider,
            midSlider,
            gammaSmallSlider,
            shadowSlider,
            brightSmallSlider,
            contrastSmallSlider,
            saturationSlider,
            toneSlider,
            satSmallSlider,
            blackSlider,
            sharpenSlider,
            histogramSlider,
            noiseSlider,
            tintSlider,
            claheSlider,
            gammaFineSlider,
            localContrastSlider,
            volumeSlider
        )
        // Thirteen-slot pattern again: index 6 is always null and the filter-mode buttons are null
        // outside filter mode, so the length stays 12.
        colorButtons = arrayOf(
            redButton,
            yellowButton,
            greenButton,
            blackButton,
            blueButton,
            magentaButton,
            null,
            zeroScreenButton,
            exitButton,
            zeroColorButton,
            backupButton,
            restoreBackupButton
        )
        // Created last so every control above already exists. sliderArray, buttonArray and
        // colorButtons were just assigned, which keeps the !! safe from throwing here.
        settingsController = HdrSettingsController(
            this.sliderArray!!,
            this.buttonArray!!,
            panelSliders,
            this.colorButtons!!,
            this.profileSpinner,
            this.activity,
            this.settings,
            this.activity.getStyleSettings()
        )
        // When the activity starts with its controls hidden, the menu toggle and all three panel
        // layouts are hidden at construction.
        if (activity.controlsHidden) {
            menuToggleButton!!.hide()
            ViewUtils.hide(this.topLayout)
            ViewUtils.hide(this.filterLayout)
            ViewUtils.hide(this.bottomLayout)
        }
    }

    /**
     * Dims the panel by multiplying its views with one gray. MathUtils.clamp receives f * 500 with
     * the bounds 20 and 255. For f = 0.2 that is 100, so every control is tinted with rgb(100,
     * 100, 100).
     */
    fun applyBrightness(f: Float) {
        var clampedValue = MathUtils.clamp((f * 500), 20.0f, 255.0f)
        var dimValue = clampedValue.toInt()
        var tintColor = Color.rgb(dimValue, dimValue, dimValue)
        // Requires init to have run, since sliderArray is dereferenced with !!; null entries for
        // skipped sliders are passed over.
        for (sliderControl in sliderArray!!) {
            if (sliderControl != null) {
                var seekBar: SeekBar = sliderControl.seekBar
                // Scaling to 0..1 and back gives about the clamped value itself, so slider labels
                // turn yellow, rgb(alpha, alpha, 0), at the same level as the gray.
                var alpha = ((clampedValue / 255.0f) * 255).toInt()
                // An exception while tinting one slider is logged and printed, and the loop moves
                // on to the next slider.
                try {
                    if (sliderControl.label != null) {
                        sliderControl.label!!.setTextColor(Color.rgb(alpha, alpha, 0))
                    }
                    ViewUtils.tintView(
                        seekBar,
                        Color.rgb(dimValue, dimValue, dimValue),
                        PorterDuff.Mode.MULTIPLY
                    )
                    ViewUtils.tintDrawable(
                        seekBar.thumb,
                        Color.rgb(dimValue, dimValue, dimValue),
                        PorterDuff.Mode.SRC_ATOP
                    )
                    ViewUtils.tintDrawable(
                        seekBar.progressDrawable,
                        Color.rgb(dimValue, dimValue, dimValue),
                        PorterDuff.Mode.MULTIPLY
                    )
                } catch (e: Exception) {
                    AppUtils.logError("möö stacktrace")
                    e.printStackTrace()
                }
            }
        }
        for (buttonControl in buttonArray!!) {
            if (buttonControl != null) {
                // Each button also records that it is dimmed and at which level, besides getting
                // the multiply tint on its view.
                buttonControl.dimmed = true
                buttonControl.dimLevel = dimValue
                ViewUtils.tintView(
                    buttonControl.view,
                    Color.rgb(dimValue, dimValue, dimValue),
                    PorterDuff.Mode.MULTIPLY
                )
            }
        }
        if (profileSpinner != null) {
            ViewUtils.tintView(
                profileSpinner!!,
                Color.rgb(dimValue, dimValue, dimValue),
                PorterDuff.Mode.MULTIPLY
            )
        }
        // selectedView can be null or a view other than TextView; the is check skips both cases.
        var selectedItemView = profileSpinner?.selectedView
        if (selectedItemView is TextView) {
            selectedItemView.setTextColor(tintColor)
        }
        activity.getBinding().seventhIcon.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY)
        activity.getBinding().thirdIcon.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY)
        activity.getBinding().eighthIcon.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY)
        activity.getBinding().fourthIcon.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY)
        activity.getBinding().ninthIcon.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY)
        activity.getBinding().fifthIcon.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY)
        activity.getBinding().tenthIcon.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY)
        activity.getBinding().sixthIcon.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY)
        activity.getBinding().firstIcon.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY)
        activity.getBinding().secondIcon.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY)
        // Only the overlay icon that matches settings.primaryOverlayShown is tinted; the other
        // keeps its filter.
        var activeOverlayIcon = if (settings.primaryOverlayShown) {
            activity.getBinding().overlayIcon
        } else {
            activity.getBinding().altOverlayIcon
        }
        activeOverlayIcon.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY)
        var playerButtons: Array<View?>
        var playerControlView = this.playerControls
        // With no player controls, all five entries are null, and the loop at the end tints
        // nothing.
        playerButtons = arrayOf(
            if (playerControlView != null) playerControlView.playPauseButton else null,
            if (this.playerControls != null) this.playerControls!!.repeatToggleButton else null,
            if (this.playerControls != null) this.playerControls!!.subtitleButton else null,
            if (this.playerControls != null) this.playerControls!!.settingsButton else null,
            if (this.playerControls != null) this.playerControls!!.fullScreenButton else null
        )
        if (this.playerControls != null) {
            this.playerControls!!.positionView?.setTextColor(tintColor)
            this.playerControls!!.durationView?.setTextColor(tintColor)
        }
        if (this.playerControls != null) {
            var defaultTimeBar = this.playerControls!!.timeBar
            // Time bar colours are changed only when the bar is a DefaultTimeBar.
            if (defaultTimeBar is DefaultTimeBar) {
                // blendARGB keeps 95 percent of the tint. With tint 100 and white, each channel
                // becomes 100 * 0.95 + 255 * 0.05, about 107, so the time bar stays close to the
                // dimmed gray.
                defaultTimeBar.setPlayedColor(ColorUtils.blendARGB(tintColor, Color.WHITE, 0.05f))
                defaultTimeBar.setUnplayedColor(ColorUtils.blendARGB(tintColor, 872415231, 0.052f))
                defaultTimeBar.setBufferedColor(ColorUtils.blendARGB(tintColor, -855638017, 0.05f))
                defaultTimeBar.setScrubberColor(ColorUtils.blendARGB(tintColor, Color.WHITE, 0.05f))
                defaultTimeBar.setAdMarkerColor(ColorUtils.blendARGB(tintColor, -1291845888, 0.05f))
                defaultTimeBar.setPlayedAdMarkerColor(ColorUtils.blendARGB(tintColor, 872414976, 0.05f))
            }
        }
        // Covers the five entries above. Nulls and views that are not image buttons are skipped.
        for (i in 0..4) {
            if (playerButtons[i] is ImageButton) {
                (playerButtons[i] as ImageButton).setImageTintMode(PorterDuff.Mode.MULTIPLY)
                (playerButtons[i] as ImageButton).setImageTintList(ColorStateList.valueOf(tintColor))
            }
        }
    }

    /**
     * Restores the controls that toggleControls hides, and fixes their drawing order so the active
     * settings layout ends up on top.
     */
    fun showControls() {
        if (!settings.adsRemoved) {
            ViewUtils.show(activity.getBinding().nakdiver)
        }
        // The rotate button is shown whenever it exists.
        rotateButton?.let {
            ViewUtils.show(it.view)
        }
        // The menu buttons stay hidden while the activity has its controls hidden; the rotate
        // button is shown regardless.
        if (!this.activity.controlsHidden) {
            menuToggleButton?.let {
                ViewUtils.show(it.view)
            }
        }
        if (!this.activity.controlsHidden) {
            menuButton?.let {
                ViewUtils.show(it.view)
            }
        }
        // Player controls are shown only for video media, read through the settings controller's
        // activity.
        if (settingsController.activity.mediaKind == MediaKind.Video) {
            val controls = this.playerControls
            if (controls != null) {
                val layoutManager = controls.layoutManager
                val controlView = layoutManager.controlView
                // If the control view was not visible, it is made visible, refreshed and given
                // focus on play/pause before the layout manager's show runs; layoutManager.show is
                // called either way.
                if (!controlView.isControllerVisible()) {
                    controlView.visibility = View.VISIBLE
                    controlView.updateAll()
                    controlView.playPauseButton?.requestFocus()
                }
                layoutManager.show()
            }
        }
        // Each bringToFront puts its view above the ones before it, so the order matters: the
        // overlay icons go lowest, the player controls come next to last, and the topLayout or
        // filterLayout call runs last and ends on top.
        activity.getBinding().overlayIcon.bringToFront()
        activity.getBinding().altOverlayIcon.bringToFront()
        bottomLayout.bringToFront()
        rotateButton?.view?.bringToFront()
        menuToggleButton?.view?.bringToFront()
        menuButton?.view?.bringToFront()
        playerControls?.bringToFront()
        if (!settings.filterMode) {
            topLayout.bringToFront()
        } else {
            filterLayout.bringToFront()
        }
        hidden = false
    }

    /**
     * Switches between showControls and a hidden state based on the hidden flag; the first call
     * after construction hides, because hidden starts false.
     */
    fun toggleControls() {
        if (hidden) {
            showControls()
        } else {
            if (rotateButton != null) {
                rotateButton!!.hide()
            }
            if (menuToggleButton != null) {
                menuToggleButton?.hide()
            }
            // A menu toggle that is on is switched off as it is hidden, so it comes back in its
            // off state after showControls.
            if (menuToggleButton != null && menuToggleButton!!.isOn) {
                menuToggleButton!!.toggle()
            }
            if (menuButton != null) {
                menuButton?.hide()
            }
            if (menuButton != null && menuButton?.isOn == true) {
                menuButton!!.toggle()
            }
            // The three panel layouts are hidden here, but bottomLayout is not.
            ViewUtils.hide(this.topLayout)
            ViewUtils.hide(this.filterLayout)
            ViewUtils.hide(this.activity.getBinding().arayZCmd)
            if (this.playerControls != null) {
                this.playerControls!!.hide()
            }
            this.hidden = true
            ViewUtils.hide(activity.getBinding().nakdiver)
        }
    }

    /**
     * Works out to scaleFactor * (0.6 + 0.4 * f). At scaleFactor 0.25, f = 0 gives 0.15, f = 1
     * gives 0.25, and f = -1.5 gives 0.
     */
    fun computeSliderOffset(f: Float): Float {
        return (1.2f * (this.scaleFactor / 2.0f)) + (this.scaleFactor * f / 2.0f * 0.8f)
    }

    /**
     * Returns f button widths as a fraction of the screen width; since buttonSize is about width /
     * 8, this is about f / 8, e.g. 4.0 * 135 / 1080 = 0.5.
     */
    fun computeButtonOffset(f: Float): Float {
        return (f * this.buttonSize.toFloat()) / this.screenSize.toFloat()
    }

    /**
     * Snaps the sensor angle to one of four stored offsets (0, -90, -180, -270) and calls
     * applyRotation only when the stored offset actually changes.
     */
    override fun onOrientationChanged(orientation: Int) {
        // Settings.System "accelerometer_rotation" reads 1 when auto-rotate is on. An absent value
        // reads as 0, which skips all handling below.
        val autoRotate =
            Settings.System.getInt(activity.getContentResolver(), "accelerometer_rotation", 0)
        // With auto-rotate off or settings.rotationLocked set, readings are ignored and the stored
        // offset stays as it is.
        if (autoRotate == 1 && !this.settings.rotationLocked) {
            val delta: Int
            // Readings from -30 to 30 count as upright; the unknown reading -1 falls in this band
            // too. Upright is checked against -30 rather than 330, so readings of 311 and above
            // never reach the upright case.
            if (-30 > orientation || orientation >= 31) {
                if (60 > orientation || orientation >= 121) {
                    if (150 > orientation || orientation >= 211) {
                        if (250 > orientation || orientation >= 311) {
                            // Readings in the gaps, 31 to 59, 121 to 149, 211 to 249 and 311 up,
                            // give delta 0 and leave the offset unchanged, so the screen keeps its
                            // last rotation.
                            delta = 0
                        } else {
                            delta = -270 - this.settings.rotationOffset
                            this.settings.rotationOffset = -270
                        }
                    } else {
                        delta = -180 - this.settings.rotationOffset
                        this.settings.rotationOffset = -180
                    }
                } else {
                    // 60 to 120 maps to -90. From offset 0 a reading of 90 gives delta -90 and
                    // triggers applyRotation; a following reading of 95 gives delta 0 and does
                    // nothing.
                    delta = -90 - this.settings.rotationOffset
                    this.settings.rotationOffset = -90
                }
            } else {
                // The upright case also clears extraRotation, even when delta comes out 0 and
                // applyRotation is not called.
                delta = -this.settings.rotationOffset
                this.settings.rotationOffset = 0
                this.settings.extraRotation = 0
            }
            // delta matters only as a changed-or-not test; its sign and size are not passed on,
            // and the activity reads the new offset from the shared settings.
            if (delta != 0) {
                this.activity.applyRotation()
            }
        }
    }
}
