/*
 * Runs one step of the HDR viewer's setup, media opening or on-screen control handling, picking
 * the step from the integer task id it was built with. Every step works on fields of the shared
 * MainActivity, such as hdrHolder, renderBuffer, texture, outputSurface and the players. Several
 * steps post new HdrSetupTask instances to the activity's UI handler, work handler or
 * playerHandler, which chains them: 3 and 4 queue the player builders 12 and 11, 5 queues 7, 8 or
 * 9, and 6 queues 26. The order matters because step 5 reads the render buffer that step 1
 * creates, and step 10 hands the player the outputSurface that step 5 creates.
 */
package app.hdr.setup;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.bistarma.hdrvider.MainActivity;

import analytics.ListenerHub;
import analytics.PlayerListener;

import app.hdr.cam.RenderBuffer;

import common.AppUtils;

import compat.ParcelableExtras;

import app.display.settings.ButtonControl;
import app.display.settings.HdrSettingsController;
import app.display.settings.PlayerControls;
import app.display.settings.SliderControl;

import databinding.ActivityBinding;

import errors.PlayerException;

import intents.IntentUtils;

import kotlin.jvm.internal.Intrinsics;

import media.PlaybackItem;
import media.PlaybackItemBuilder;
import media.PlayerCore;

import panel.PanelController;

import player.HdrPlayer;
import player.HdrPlayerBuilder;
import player.MediaPlayer;

import render.EglHdrHolder;
import render.EglRenderer;
import render.FrameRenderer;
import render.ImageDecoder;
import render.VideoDecoder;

import report.ErrorReporter;

import kotlin.text.StringsKt;

import ui.ViewUtils;

import util.MathUtils;

import org.ruplauer.R;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Holds only the task id and the activity. Each run reads the activity's state at the moment it
 * executes, not when the task was built, so posting the same id twice can act differently each
 * time.
 */
public final class HdrSetupTask implements Runnable {
    /**
     * Selects the branch in run. Ids 0 to 28 have their own cases, and any other value, negative
     * ones included, falls to the default player-mode branch.
     */
    public final int taskId;
    /**
     * The single owner of all state this task reads and changes. The task keeps no state of its
     * own beyond the id.
     */
    public final MainActivity activity;

    /**
     * Accepts any id without checking it, so an unknown id is only noticed at run time, when it
     * takes the default branch.
     */
    public HdrSetupTask(MainActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    /**
     * Runs on whichever thread the task was posted to and does exactly one case per call.
     * Follow-up work is posted as new tasks rather than run inline, so it executes later on the
     * target handler's thread.
     */
    @Override
    public final void run() {
        // Each case returns directly, so no case falls through into the next one.
        switch (this.taskId) {
            case 0: {
                try {
                    // Tears down the EGL holder first and clears the activity's reference, then
                    // releases the current output surface. Any exception is logged and swallowed
                    // so teardown never propagates an error to the caller.
                    EglHdrHolder eglHdrHolder = this.activity.hdrHolder;
                    if (eglHdrHolder != null) {
                        eglHdrHolder.release();
                    }
                    this.activity.hdrHolder = null;
                    Surface surface = this.activity.outputSurface;
                    if (surface != null) {
                        surface.release();
                    }
                } catch (Exception e) {
                    AppUtils.logError("möö stacktrace");
                    e.printStackTrace();
                }
                return;
            }
            case 1: {
                // A new RenderBuffer is built from the current settings each time this runs,
                // replacing any earlier buffer. Step 5 later reads its activeBuffer.
                HdrState settings = this.activity.getSettings();
                this.activity.renderBuffer = new RenderBuffer(settings);
                PanelController panelController = this.activity.panel;
                // The panel is enabled before refresh so that the refresh sees it as active.
                panelController.enabled = true;
                panelController.refresh();
                return;
            }
            case 2: {
                // Binds the secondary panel to the activity before refreshing it, so the refresh
                // draws with the new binding.
                PanelController secondPanel = this.activity.secondPanel;
                this.activity.bindPanel(secondPanel);
                secondPanel.refresh();
                return;
            }
            case 3: {
                // Player creation is deferred to the UI handler as task 12, which builds the
                // primary player.
                this.activity.getUiHandler().post(new HdrSetupTask(this.activity, 12));
                return;
            }
            case 4: {
                // Deferred to the UI handler as task 11, which builds the hdrPlayer.
                this.activity.getUiHandler().post(new HdrSetupTask(this.activity, 11));
                return;
            }
            case 5: {
                // A throwaway 1x1 SurfaceTexture and Surface give the first EglRenderer something
                // to draw into before the real texture exists. Both are released at the end of the
                // try block or in its catch.
                SurfaceTexture probeTexture = new SurfaceTexture(1, false);
                Surface probeSurface = new Surface(probeTexture);
                probeTexture.setDefaultBufferSize(1, 1);
                // The holder built with 0 is used to read the EGL display's extension string. When
                // HDR output is chosen it is released and replaced by a holder built with 8, which
                // keeps the luminance values.
                this.activity.hdrHolder = new EglHdrHolder(0);
                // Each extension check below is a case-insensitive substring search in this
                // space-separated list.
                String eglQueryString = EGL14.eglQueryString(this.activity.hdrHolder.display, EGL14.EGL_EXTENSIONS);
                // Each of the four extensions is logged as true or false, whatever the HDR
                // decision turns out to be.
                AppUtils.logValue(String.valueOf(StringsKt.contains(eglQueryString, "EGL_EXT_surface_SMPTE2086_metadata", true)),
                        "EGL_EXT_surface_SMPTE2086_metadata");
                AppUtils.logValue(String.valueOf(StringsKt.contains(eglQueryString, "EGL_EXT_gl_colorspace_display_p3", true)),
                        "EGL_EXT_gl_colorspace_display_p3");
                AppUtils.logValue(String.valueOf(StringsKt.contains(eglQueryString, "EGL_EXT_gl_colorspace_bt2020_linear", true)),
                        "EGL_EXT_gl_colorspace_bt2020_linear");
                AppUtils.logValue(String.valueOf(StringsKt.contains(eglQueryString, "EGL_KHR_gl_colorspace", true)),
                        "EGL_KHR_gl_colorspace: ");
                boolean supportsHdr10 = false;
                // All four extensions must be present and settings.hdrActive must be false. If any
                // of these fails, supportsHdr10 stays false and the display is not queried at all.
                if (StringsKt.contains(eglQueryString, "EGL_EXT_surface_SMPTE2086_metadata", true)
                        && StringsKt.contains(eglQueryString, "EGL_EXT_gl_colorspace_display_p3", true)
                        && StringsKt.contains(eglQueryString, "EGL_EXT_gl_colorspace_bt2020_linear", true)
                        && StringsKt.contains(eglQueryString, "EGL_KHR_gl_colorspace", true)
                        && !this.activity.getSettings().hdrActive) {
                    int sdkInt = Build.VERSION.SDK_INT;
                    // From Android R the activity's own display is used; before that, the window
                    // manager's default display. Either can be null, and the null case is handled
                    // below.
                    Display display = sdkInt >= Build.VERSION_CODES.R ? this.activity.getDisplay() : this.activity.getWindowManager().getDefaultDisplay();
                    Display.HdrCapabilities hdrCapabilities = null;
                    if (display != null) {
                        hdrCapabilities = display.getHdrCapabilities();
                    }
                    int[] supportedHdrTypes;
                    // From Android 14 the types come from the display's current mode; earlier they
                    // come from HdrCapabilities. A missing display, mode or capabilities object
                    // gives null.
                    if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        if (display != null) {
                            Display.Mode mode = display.getMode();
                            if (mode != null) {
                                supportedHdrTypes = mode.getSupportedHdrTypes();
                            } else {
                                supportedHdrTypes = null;
                            }
                        } else {
                            supportedHdrTypes = null;
                        }
                    } else if (hdrCapabilities != null) {
                        supportedHdrTypes = hdrCapabilities.getSupportedHdrTypes();
                    } else {
                        supportedHdrTypes = null;
                    }
                    // Maps each reported type value to a name by index. For example, reported
                    // types [2, 3] produce "HDR10, HLG, ", with a trailing separator.
                    String[] typeNames = {"INVALID", "DOLBY_VISION", "HDR10", "HLG", "HDR10_PLUS"};
                    String typeList = "";
                    if (supportedHdrTypes != null) {
                        int length = supportedHdrTypes.length;
                        for (int index = 0; index < length; index++) {
                            // Only the first five reported entries are named; any further entries
                            // are skipped.
                            if (index < 5) {
                                typeList = typeList + typeNames[supportedHdrTypes[index]] + ", ";
                            }
                        }
                    }
                    // Builds a single log line of the form "Max Luma: a, Avg Luma: b, Min Luma:
                    // c", using 0.0 for each value when there are no capabilities.
                    StringBuilder maxLuma = new StringBuilder("Max Luma: ");
                    maxLuma.append(hdrCapabilities != null ? hdrCapabilities.getDesiredMaxLuminance() : 0.0f);
                    String maxText = maxLuma.toString();
                    StringBuilder avgLuma = new StringBuilder(maxText);
                    avgLuma.append(", Avg Luma: ");
                    avgLuma.append(hdrCapabilities != null ? hdrCapabilities.getDesiredMaxAverageLuminance() : 0.0f);
                    String avgText = avgLuma.toString();
                    StringBuilder minLuma = new StringBuilder(avgText);
                    minLuma.append(", Min Luma: ");
                    minLuma.append(hdrCapabilities != null ? hdrCapabilities.getDesiredMinLuminance() : 0.0f);
                    AppUtils.logValue(minLuma.toString(), "Hdr Capabilities");
                    AppUtils.logValue(typeList, "Supported Hdr Types");
                    EglHdrHolder maxHolder = this.activity.hdrHolder;
                    if (maxHolder != null) {
                        // The desired max luminance is scaled by 50000 and truncated to int. For
                        // example, 1000.0 gives 50,000,000, and with no capabilities the 800.0
                        // fallback gives 40,000,000.
                        maxHolder.maxLuminance = (int) ((hdrCapabilities != null ? hdrCapabilities.getDesiredMaxLuminance() : 800.0f) * 50000);
                    }
                    EglHdrHolder minHolder = this.activity.hdrHolder;
                    if (minHolder != null) {
                        // Same scaling for the minimum. For example, 0.05 gives 2500, and with no
                        // capabilities the value is 0.
                        minHolder.minLuminance = (int) (50000 * (hdrCapabilities != null ? hdrCapabilities.getDesiredMinLuminance() : 0.0f));
                    }
                    // supportsHdr10 becomes true only when the reported types include HDR_TYPE_HDR10.
                    // A null or empty type array leaves it false.
                    if (supportedHdrTypes != null && supportedHdrTypes.length != 0) {
                        int typeIndex = -1;
                        for (int index = 0; index < supportedHdrTypes.length; index++) {
                            if (Display.HdrCapabilities.HDR_TYPE_HDR10 == supportedHdrTypes[index]) {
                                typeIndex = index;
                                break;
                            }
                        }
                        supportsHdr10 = typeIndex >= 0;
                    }
                }
                // HDR10 support turns HDR on and gives both sliders their HDR backgrounds.
                // Otherwise a fixed gamma is stored and the SDR backgrounds are used.
                if (supportsHdr10) {
                    this.activity.getSettings().hdrEnabled = true;
                    SliderControl labelMax = this.activity.getControls().getSparkleSlider();
                    if (labelMax != null) {
                        View view = labelMax.view;
                        if (view != null) {
                            view.setBackgroundResource(R.drawable.tepe_kaydirgaci);
                        }
                    }
                    SliderControl labelAvg = this.activity.getControls().getGammaSlider();
                    if (labelAvg != null) {
                        View view = labelAvg.view;
                        if (view != null) {
                            view.setBackgroundResource(R.drawable.ort_kaydirgaci);
                        }
                    }
                } else {
                    // A null slider or a slider with no view is skipped silently in both branches.
                    this.activity.getSettings().gamma = 0.45454544F;
                    SliderControl labelMax = this.activity.getControls().getSparkleSlider();
                    if (labelMax != null) {
                        View view = labelMax.view;
                        if (view != null) {
                            view.setBackgroundResource(R.drawable.parla_kaydirgaci);
                        }
                    }
                    SliderControl labelAvg = this.activity.getControls().getGammaSlider();
                    if (labelAvg != null) {
                        View view = labelAvg.view;
                        if (view != null) {
                            view.setBackgroundResource(R.drawable.gamma_kaydirgaci);
                        }
                    }
                }
                // hdrEnabled is read back from settings. It is only ever set to true in this step,
                // so a true value stored earlier also takes the HDR path even when the probe
                // failed.
                if (this.activity.getSettings().hdrEnabled) {
                    // The follow-up tasks 7 and 9 are posted only when the activity was started
                    // with ACTION_MAIN, not when it was opened to view or share a file.
                    if (Intent.ACTION_MAIN.equals(this.activity.getIntent().getAction())) {
                        this.activity.getUiHandler().post(new HdrSetupTask(this.activity, 7));
                    }
                    if (this.activity.getSettings().hdrOutput) {
                        // The luminance values are copied out before release so the replacement
                        // holder keeps them. With no old holder they default to 800 and 0.
                        EglHdrHolder oldHolder = this.activity.hdrHolder;
                        int maxLuminance = oldHolder != null ? oldHolder.maxLuminance : 800;
                        int minLuminance = oldHolder != null ? oldHolder.minLuminance : 0;
                        if (oldHolder != null) {
                            oldHolder.release();
                        }
                        // Assigned to the activity before its luminance fields are set, so the
                        // EglRenderer started below uses this new holder.
                        EglHdrHolder newHolder = new EglHdrHolder(8);
                        this.activity.hdrHolder = newHolder;
                        newHolder.maxLuminance = maxLuminance;
                        newHolder.minLuminance = minLuminance;
                    } else {
                        this.activity.getSettings().gamma = 0.45454544F;
                    }
                    // Task 8 writes the slider labels and applies the reset, histeri and noise
                    // controls on the UI thread.
                    this.activity.getUiHandler().post(new HdrSetupTask(this.activity, 8));
                } else {
                    // Without HDR the preview flag is cleared, which makes a later step 7 show the
                    // yes sign instead of rewriting the intent.
                    this.activity.getSettings().showPreview = false;
                    if (Intent.ACTION_MAIN.equals(this.activity.getIntent().getAction())) {
                        this.activity.getUiHandler().post(new HdrSetupTask(this.activity, 9));
                    }
                }
                ActivityBinding binding = this.activity.getBinding();
                // The two sign views get touch handlers built with ids 2 and 3. The rest of the
                // setup goes on even if the pipeline below fails.
                binding.tabelaEvet.setOnTouchListener(new TouchHandler(2, this.activity));
                ActivityBinding binding2 = this.activity.getBinding();
                binding2.tabelaHayR.setOnTouchListener(new TouchHandler(3, this.activity));
                EglHdrHolder rendererHolder = this.activity.hdrHolder;
                // The renderer starts on whichever holder is current at this point: the 8-built
                // one when HDR output was chosen, otherwise the probe holder.
                new EglRenderer(rendererHolder, probeSurface).start();
                try {
                    // ImageDecoder is used when useImageDecoder or forceDecode is set; otherwise
                    // VideoDecoder is used. Both take the same media path, media kind, HDR-file
                    // flag and settings.
                    this.activity.decoder = this.activity.getSettings().useImageDecoder || this.activity.getSettings().forceDecode ? new ImageDecoder(this.activity.getSettings().mediaPath, this.activity.mediaKind, this.activity.getPlaybackState().isHdrFile, this.activity.getSettings()) : new VideoDecoder(this.activity.getSettings().mediaPath, this.activity.mediaKind, this.activity.getPlaybackState().isHdrFile, this.activity.getSettings());
                    this.activity.decoder.prepare();
                    VideoDecoder videoDecoder = this.activity.decoder;
                    // The zero-screen control is applied only when prepare left the decoder ready.
                    if (videoDecoder != null && videoDecoder.isReady) {
                        ButtonControl presetAction = this.activity.getControls().getZeroScreenButton();
                        if (presetAction != null) {
                            presetAction.apply();
                        }
                    }
                    VideoDecoder videoDecoder2 = this.activity.decoder;
                    // The frame renderer wraps the decoder and creates the texture from the render
                    // buffer's active data. The panel is redrawn in between, so it reflects the
                    // new renderer before the texture exists.
                    this.activity.renderer = new FrameRenderer(videoDecoder2);
                    this.activity.panel.redraw();
                    FrameRenderer frameRenderer = this.activity.renderer;
                    RenderBuffer renderBuffer = this.activity.renderBuffer;
                    // This depends on case 1 having set renderBuffer first. If it is still null,
                    // reading its buffer throws and the catch below shows the graphics error
                    // instead of creating a texture.
                    FloatBuffer activeBuffer = renderBuffer.activeBuffer;
                    if (activeBuffer == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("activeBuffer");
                        throw null;
                    }
                    // The returned id is unboxed on the next use, so a null id throws into the
                    // catch below.
                    this.activity.textureId = frameRenderer.createTexture(activeBuffer);
                    Integer textureId = this.activity.textureId;
                    this.activity.texture = new SurfaceTexture(textureId.intValue(), false);
                    // The 1x1 probe texture and surface are released once the real texture
                    // exists, or in the catch below if an exception occurs earlier in this try.
                    probeTexture.release();
                    probeSurface.release();
                } catch (Exception e) {
                    probeTexture.release();
                    probeSurface.release();
                    // The error text is the current uptime in milliseconds followed by the
                    // graphics-error string, for example "123456" plus the message, and it is
                    // reported under the settings' error tag.
                    String message = SystemClock.uptimeMillis() + this.activity.getString(R.string.hataEkranKartı);
                    String errorTag = this.activity.getSettings().errorTag;
                    ErrorReporter.showError(this.activity, "hata", message, errorTag);
                }
                try {
                    // Runs even if the block above failed, so a missing texture is reported here
                    // as a second error rather than stopping the task. The previous output surface
                    // is released before it is replaced.
                    Surface oldSurface = this.activity.outputSurface;
                    if (oldSurface != null) {
                        oldSurface.release();
                    }
                    SurfaceTexture texture = this.activity.texture;
                    if (texture == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("texture");
                        throw null;
                    }
                    this.activity.outputSurface = new Surface(texture);
                    // New frames on the texture go to the activity's frameListener, which connects
                    // decoded output to rendering.
                    texture.setOnFrameAvailableListener(this.activity.frameListener);
                } catch (Exception e) {
                    String message = SystemClock.uptimeMillis() + this.activity.getString(R.string.hataEkranKartı);
                    String errorTag = this.activity.getSettings().errorTag;
                    ErrorReporter.showError(this.activity, "hata", message, errorTag);
                }
                return;
            }
            case 6: {
                try {
                    // Task 26 clears the loading state unless the player is playing video with
                    // brightnessLevel above 0.5. For example, playing video at 0.7 keeps the
                    // loading state on, while at 0.5 it clears it.
                    if (!((PlayerCore) this.activity.getPlayer()).isPlaying() || (((PlayerCore) this.activity.getPlayer()).isPlaying() && this.activity.getSettings().brightnessLevel <= 0.5f) || this.activity.mediaKind != MediaKind.Video) {
                        this.activity.getWorkHandler().post(new HdrSetupTask(this.activity, 26));
                    }
                } catch (PlayerException e) {
                }
                return;
            }
            case 7: {
                // Without preview the yes sign is shown and the no sign hidden.
                if (!this.activity.getSettings().showPreview) {
                    ImageView yesView = this.activity.getBinding().tabelaEvet;
                    ViewUtils.show(yesView);
                    ImageView noView = this.activity.getBinding().tabelaHayR;
                    ViewUtils.hide(noView);
                } else {
                    // With preview the activity's intent is rewritten into a VIEW of a bundled
                    // JPEG drawable and the media kind is set to Photo, so a later step 10 opens
                    // that resource through the photo path.
                    this.activity.getIntent().setAction("android.intent.action.VIEW");
                    this.activity.getIntent().setType("image/jpeg");
                    this.activity.mediaKind = MediaKind.Photo;
                    this.activity.getIntent().setData(Uri.parse("android.resource://" + this.activity.getPackageName() + "/drawable/renglar"));
                }
                return;
            }
            case 8: {
                // Label text is peakBrightness times 1000 for the sparkle slider and times 50 for
                // the gamma slider, formatted with no decimals. For example, a peakBrightness of 2
                // gives "2000 nits" and "100 nits".
                SliderControl labelMax = this.activity.getControls().getSparkleSlider();
                if (labelMax != null) {
                    labelMax.setText(MathUtils.formatInt(0, this.activity.getSettings().peakBrightness * 1000).concat(" nits"));
                }
                SliderControl labelAvg = this.activity.getControls().getGammaSlider();
                if (labelAvg != null) {
                    labelAvg.setText(MathUtils.formatInt(0, this.activity.getSettings().peakBrightness * 50).concat(" nits"));
                }
                ButtonControl resetAction = this.activity.getControls().getResetButton();
                if (resetAction != null) {
                    // The reset action is triggered through its button's click handler, while
                    // the histeri and noise buttons are applied directly.
                    resetAction.view.callOnClick();
                }
                ButtonControl histeriButton = this.activity.getControls().getHisteriButton();
                if (histeriButton != null) {
                    histeriButton.apply();
                }
                ButtonControl noiseButton = this.activity.getControls().getNoiseButton();
                if (noiseButton != null) {
                    noiseButton.apply();
                }
                return;
            }
            case 9: {
                ImageView yesView = this.activity.getBinding().tabelaEvet;
                ViewUtils.hide(yesView);
                ImageView noView = this.activity.getBinding().tabelaHayR;
                ViewUtils.show(noView);
                return;
            }
            case 10: {
                // Attaches the player to the on-screen controls, then resets it and routes video
                // into outputSurface.
                PlayerControls playerView = this.activity.getControls().getPlayerControls();
                if (playerView != null) {
                    playerView.setPlayer(this.activity.getPlayer());
                }
                MediaPlayer mediaPlayer = this.activity.getPlayer();
                Surface outputSurface = this.activity.outputSurface;
                HdrPlayer hdrPlayer = (HdrPlayer) mediaPlayer;
                hdrPlayer.resetPlayer();
                hdrPlayer.setVideoSurface(outputSurface);
                // A present surface gets -1 for both values passed to setVideoScale, and a null
                // surface gets 0 for both.
                hdrPlayer.setVideoScale(outputSurface == null ? 0 : -1, outputSurface != null ? -1 : 0);
                PlaybackState playbackState = this.activity.getPlaybackState();
                String type = this.activity.getIntent().getType();
                String mediaType;
                if (type != null) {
                    // Removes the part of the MIME type before the slash, keeping the slash. For
                    // example, "video/mp4" becomes "/mp4".
                    mediaType = StringsKt.removePrefix(type, type.substring(0, StringsKt.indexOf(type, "/", 0, false)));
                } else {
                    mediaType = null;
                }
                playbackState.mediaType = mediaType;
                this.activity.getPlaybackState().action = this.activity.getIntent().getAction();
                // The step is set to 1 before any media is opened.
                this.activity.setStep(1);
                // Ordinals 0, 2 and 3 open the intent's Uri as Photo, Dng and Tiff; every other
                // ordinal takes the video path. break openMedia skips straight to updateSliders.
                int ordinal = this.activity.mediaKind.ordinal();
                openMedia:
                {
                    if (ordinal == 0) {
                        String action = this.activity.getIntent().getAction();
                        if (action != null) {
                            int hashCode = action.hashCode();
                            Uri data;
                            // The hash comparison only chooses which action string to test. The
                            // equals check then confirms it, so a hash collision cannot take the
                            // wrong branch.
                            if (hashCode != -1173264947) {
                                if (hashCode != -1173171990 || !action.equals("android.intent.action.VIEW")) {
                                    break openMedia;
                                }
                                // A VIEW intent carries its Uri in getData. It is stored in the
                                // playback state before the null check, so a null Uri is still
                                // recorded.
                                data = this.activity.getIntent().getData();
                                this.activity.getPlaybackState().uri = data;
                                if (data == null) {
                                    break openMedia;
                                }
                            } else {
                                if (!action.equals("android.intent.action.SEND")) {
                                    break openMedia;
                                }
                                // A SEND intent carries its Uri in the stream extra, read through
                                // IntentUtils.
                                data = (Uri) IntentUtils.getStreamUri(this.activity.getIntent());
                                this.activity.getPlaybackState().uri = data;
                                if (data == null) {
                                    break openMedia;
                                }
                            }
                            // openMedia shows its own error for a photo it cannot open; the
                            // exception is then swallowed without logging, unlike the Dng and Tiff
                            // paths.
                            try {
                                this.activity.openMedia(data, MediaKind.Photo);
                            } catch (Exception e) {
                            }
                        }
                    } else if (ordinal == 2) {
                        String action = this.activity.getIntent().getAction();
                        if (action != null) {
                            int hashCode = action.hashCode();
                            Uri data;
                            if (hashCode != -1173264947) {
                                if (hashCode != -1173171990 || !action.equals("android.intent.action.VIEW")) {
                                    break openMedia;
                                }
                                data = this.activity.getIntent().getData();
                                this.activity.getPlaybackState().uri = data;
                                if (data == null) {
                                    break openMedia;
                                }
                            } else {
                                if (!action.equals("android.intent.action.SEND")) {
                                    break openMedia;
                                }
                                data = (Uri) IntentUtils.getStreamUri(this.activity.getIntent());
                                this.activity.getPlaybackState().uri = data;
                                if (data == null) {
                                    break openMedia;
                                }
                            }
                            try {
                                // Same Uri lookup as the photo path. Here a failure to open is
                                // logged instead of silently ignored.
                                this.activity.openMedia(data, MediaKind.Dng);
                            } catch (Exception e) {
                                AppUtils.logError("möö stacktrace");
                                e.printStackTrace();
                            }
                        }
                    } else if (ordinal == 3) {
                        String action = this.activity.getIntent().getAction();
                        if (action != null) {
                            int hashCode = action.hashCode();
                            Uri data;
                            if (hashCode != -1173264947) {
                                if (hashCode != -1173171990 || !action.equals("android.intent.action.VIEW")) {
                                    break openMedia;
                                }
                                data = this.activity.getIntent().getData();
                                this.activity.getPlaybackState().uri = data;
                                if (data == null) {
                                    break openMedia;
                                }
                            } else {
                                if (!action.equals("android.intent.action.SEND")) {
                                    break openMedia;
                                }
                                data = (Uri) IntentUtils.getStreamUri(this.activity.getIntent());
                                this.activity.getPlaybackState().uri = data;
                                if (data == null) {
                                    break openMedia;
                                }
                            }
                            try {
                                this.activity.openMedia(data, MediaKind.Tiff);
                            } catch (Exception e) {
                                AppUtils.logError("möö stacktrace");
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // The video path does not store the Uri in the playback state, unlike the
                        // three still-image paths. VIEW and SEND open a single video, and
                        // SEND_MULTIPLE takes a list.
                        String action = this.activity.getIntent().getAction();
                        if (action != null) {
                            int hashCode = action.hashCode();
                            if (hashCode != -1173264947) {
                                if (hashCode != -1173171990) {
                                    if (hashCode == -58484670 && action.equals("android.intent.action.SEND_MULTIPLE")) {
                                        Intent intent = this.activity.getIntent();
                                        ArrayList uris;
                                        // From Android 14 the typed Parcelable list lookup is
                                        // used; earlier releases use the untyped overload.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                            uris = ParcelableExtras.getParcelableArrayListExtra(intent, "android.intent.extra.STREAM", Uri.class);
                                        } else {
                                            uris = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                                        }
                                        // A null list does nothing. Otherwise task 19 hides both
                                        // signs and a Dispatcher on playerHandler receives the
                                        // whole list, which requires playerHandler to be set.
                                        if (uris != null) {
                                            this.activity.getUiHandler().post(new HdrSetupTask(this.activity, 19));
                                            Handler handler = this.activity.playerHandler;
                                            if (handler == null) {
                                                Intrinsics.throwUninitializedPropertyAccessException("playerHandler");
                                                throw null;
                                            }
                                            handler.post(new Dispatcher(this.activity, uris));
                                        }
                                    }
                                } else if (action.equals("android.intent.action.VIEW")) {
                                    Uri data = this.activity.getIntent().getData();
                                    if (data != null) {
                                        this.activity.openVideo(data);
                                    }
                                }
                            } else if (action.equals("android.intent.action.SEND")) {
                                Uri data = (Uri) IntentUtils.getStreamUri(this.activity.getIntent());
                                if (data != null) {
                                    this.activity.openVideo(data);
                                }
                            }
                        }
                    }
                }
                // Reached after every branch, including every break openMedia, so the sliders are
                // refreshed even when no media was opened.
                HdrSettingsController settingsController = this.activity.getControls().settingsController;
                if (settingsController == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settingsController");
                    throw null;
                }
                settingsController.updateSliders();
                return;
            }
            case 11: {
                // A fresh builder always starts unbuilt, so checkState passes. Marking it built
                // keeps the builder from producing a second player.
                HdrPlayerBuilder hdrPlayerBuilder = new HdrPlayerBuilder(this.activity);
                MathUtils.checkState(!hdrPlayerBuilder.built);
                hdrPlayerBuilder.built = true;
                this.activity.hdrPlayer = new HdrPlayer(hdrPlayerBuilder);
                return;
            }
            case 12: {
                HdrPlayerBuilder hdrPlayerBuilder = new HdrPlayerBuilder(this.activity);
                MathUtils.checkState(!hdrPlayerBuilder.built);
                hdrPlayerBuilder.built = true;
                // Replaces the primary player. The mute, listener and hub wiring below run through
                // getPlayer.
                this.activity.primaryPlayer = new HdrPlayer(hdrPlayerBuilder);
                if (this.activity.getSettings().startMuted) {
                    ((HdrPlayer) this.activity.getPlayer()).setVolume(0.0F);
                }
                MediaKind mediaKind = this.activity.mediaKind;
                MediaKind video = MediaKind.Video;
                // For video only, a new PlayerListener is created, the activity is registered as a
                // player listener, and the PlayerListener is added to the player's hub. Other
                // media kinds get none of these.
                if (mediaKind == video) {
                    this.activity.listener = new PlayerListener();
                }
                if (this.activity.mediaKind == video) {
                    ((HdrPlayer) this.activity.getPlayer()).listeners.add(this.activity);
                }
                if (this.activity.mediaKind == video && this.activity.listener != null) {
                    MediaPlayer mediaPlayer = this.activity.getPlayer();
                    PlayerListener playerListener = this.activity.listener;
                    ListenerHub listenerHub = ((HdrPlayer) mediaPlayer).hub;
                    listenerHub.listeners.add(playerListener);
                }
                return;
            }
            case 13: {
                // Task 26 is the matching call that clears the loading state.
                this.activity.setLoading(true);
                return;
            }
            case 14: {
                // Hides both yes and no signs; tasks 19 and 25 do the same.
                ImageView yesView = this.activity.getBinding().tabelaEvet;
                ViewUtils.hide(yesView);
                ImageView noView = this.activity.getBinding().tabelaHayR;
                ViewUtils.hide(noView);
                return;
            }
            case 15: {
                // Tasks 15 to 18 each hide one pair of forward views, and tasks 21 to 24 each hide
                // the matching pair of back views.
                ImageView forwardView = this.activity.getBinding().ileri0;
                ViewUtils.hide(forwardView);
                ImageView forwardViewX = this.activity.getBinding().ileri0x;
                ViewUtils.hide(forwardViewX);
                return;
            }
            case 16: {
                ImageView forwardView = this.activity.getBinding().ileri90;
                ViewUtils.hide(forwardView);
                ImageView forwardViewX = this.activity.getBinding().ileri90x;
                ViewUtils.hide(forwardViewX);
                return;
            }
            case 17: {
                ImageView forwardView = this.activity.getBinding().ileri180;
                ViewUtils.hide(forwardView);
                ImageView forwardViewX = this.activity.getBinding().ileri180x;
                ViewUtils.hide(forwardViewX);
                return;
            }
            case 18: {
                ImageView forwardView = this.activity.getBinding().ileri270;
                ViewUtils.hide(forwardView);
                ImageView forwardViewX = this.activity.getBinding().ileri270x;
                ViewUtils.hide(forwardViewX);
                return;
            }
            case 19: {
                ImageView yesView = this.activity.getBinding().tabelaEvet;
                ViewUtils.hide(yesView);
                ImageView noView = this.activity.getBinding().tabelaHayR;
                ViewUtils.hide(noView);
                return;
            }
            case 20: {
                // Hides only the stop view.
                ImageView stopView = this.activity.getBinding().dur;
                ViewUtils.hide(stopView);
                return;
            }
            case 21: {
                ImageView backView = this.activity.getBinding().geri0;
                ViewUtils.hide(backView);
                ImageView backViewX = this.activity.getBinding().geri0x;
                ViewUtils.hide(backViewX);
                return;
            }
            case 22: {
                ImageView backView = this.activity.getBinding().geri90;
                ViewUtils.hide(backView);
                ImageView backViewX = this.activity.getBinding().geri90x;
                ViewUtils.hide(backViewX);
                return;
            }
            case 23: {
                ImageView backView = this.activity.getBinding().geri180;
                ViewUtils.hide(backView);
                ImageView backViewX = this.activity.getBinding().geri180x;
                ViewUtils.hide(backViewX);
                return;
            }
            case 24: {
                ImageView backView = this.activity.getBinding().geri270;
                ViewUtils.hide(backView);
                ImageView backViewX = this.activity.getBinding().geri270x;
                ViewUtils.hide(backViewX);
                return;
            }
            case 25: {
                ImageView yesView = this.activity.getBinding().tabelaEvet;
                ViewUtils.hide(yesView);
                ImageView noView = this.activity.getBinding().tabelaHayR;
                ViewUtils.hide(noView);
                return;
            }
            case 26: {
                this.activity.setLoading(false);
                return;
            }
            case 27: {
                // Hides only the continue view.
                ImageView continueView = this.activity.getBinding().devam;
                ViewUtils.hide(continueView);
                return;
            }
            case 28: {
                // The current hdrPlayer must be set. It is reset, moved to state 1 at its current
                // position, detached from output, prepared and released before being replaced.
                HdrPlayer hdrPlayer2 = this.activity.hdrPlayer;
                if (hdrPlayer2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hdrPlayer");
                    throw null;
                }
                hdrPlayer2.resetPlayer();
                hdrPlayer2.renderer.updateState(HdrPlayer.STATE_IDLE, hdrPlayer2.currentPosition());
                hdrPlayer2.setOutput(null);
                HdrPlayer hdrPlayer3 = this.activity.hdrPlayer;
                if (hdrPlayer3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hdrPlayer");
                    throw null;
                }
                hdrPlayer3.prepare();
                hdrPlayer3.release();
                // The replacement player is built like task 11 and stored before use, so every
                // later read of hdrPlayer in this case gets the new instance.
                HdrPlayerBuilder hdrPlayerBuilder3 = new HdrPlayerBuilder(this.activity);
                MathUtils.checkState(!hdrPlayerBuilder3.built);
                hdrPlayerBuilder3.built = true;
                HdrPlayer hdrPlayer4 = new HdrPlayer(hdrPlayerBuilder3);
                this.activity.hdrPlayer = hdrPlayer4;
                // The new player draws to overlaySurface, with the same -1 or 0 scale rule as task
                // 10.
                Surface overlaySurface = this.activity.overlaySurface;
                hdrPlayer4.resetPlayer();
                hdrPlayer4.setVideoSurface(overlaySurface);
                hdrPlayer4.setVideoScale(overlaySurface == null ? 0 : -1, overlaySurface != null ? -1 : 0);
                // Plays a clip bundled as a raw resource, addressed through an android.resource
                // Uri built from the package name and resource id.
                Uri parse = Uri.parse("android.resource://" + this.activity.getPackageName() + "/" + R.raw.klip);
                PlaybackItemBuilder itemBuilder = new PlaybackItemBuilder();
                itemBuilder.uri = parse;
                PlaybackItem item = itemBuilder.build();
                PlayerCore overlayPlayer = this.activity.hdrPlayer;
                if (overlayPlayer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hdrPlayer");
                    throw null;
                }
                overlayPlayer.setMediaItem(item);
                HdrPlayer overlayPlayer2 = this.activity.hdrPlayer;
                if (overlayPlayer2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hdrPlayer");
                    throw null;
                }
                // Playback starts right after the media item is set, with no separate prepare call
                // on the new player.
                overlayPlayer2.start();
                return;
            }
            default: {
                // Requires hdrPlayer to be set. The player is reset and then given the mode that
                // its renderer reports.
                HdrPlayer hdrPlayer5 = this.activity.hdrPlayer;
                if (hdrPlayer5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hdrPlayer");
                    throw null;
                }
                hdrPlayer5.resetPlayer();
                // Any taskId outside 0 to 28 lands here. The reason passed to setMode is 1 when
                // the command is COMMAND_PLAY and 2 otherwise.
                int command = hdrPlayer5.renderer.updateState(hdrPlayer5.getMode(), true);
                int reason = 1;
                if (command != HdrPlayer.COMMAND_PLAY) {
                    reason = 2;
                }
                hdrPlayer5.setMode(command, reason, true);
                return;
            }
        }
    }
}
