/*
 * Opens the media named by the launching intent and shows it through the colour LUT, with
 * on-screen controls that turn with the device. onCreate reads the intent's URI and MIME type,
 * builds the view binding, layout helper, rotation controller and panels, then queues numbered
 * HdrSetupTask steps. All four handler getters return the same main-looper handler, so every
 * posted task runs on the UI thread in the order it was posted, after the current callback
 * returns. Still pictures go through openMedia into the decoder and renderer, and videos through
 * openVideo onto the primary player. Draws are merged by requestRender, which rebuilds the LUT
 * only after updateShader has marked it stale.
 */
package com.bistarma.hdrvider;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import app.display.settings.RotationUiController;
import app.hdr.cam.RenderBuffer;
import app.hdr.setup.HdrSetupTask;
import app.hdr.setup.HdrState;
import app.hdr.setup.MediaKind;
import app.hdr.setup.PlaybackState;
import app.hdr.setup.PurchaseManager;
import app.hdr.setup.ServiceLayout;
import app.hdr.setup.StyleSettings;

import analytics.PlayerListener;
import databinding.ActivityBinding;
import errors.PlayerException;
import intents.IntentUtils;
import media.PlaybackItemBuilder;
import panel.PanelController;
import player.HdrPlayer;
import player.MediaPlayer;
import render.EglHdrHolder;
import render.FrameRenderer;
import render.VideoDecoder;
import report.ErrorReporter;

import org.ruplauer.R;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * The player screen. It builds the controls and settings controller, runs the setup steps of
 * HdrSetupTask, opens the intent's media and draws it through the colour LUT.
 */
public class MainActivity extends Activity implements SurfaceHolder.Callback, HdrPlayer.Listener {
    /**
     * onActivityResult treats a result carrying this code as a picked backup file; restoreLauncher
     * is built with the same code.
     */
    public static final int RESTORE_REQUEST = 7;

    /**
     * A mutable holder, so every piece of code that keeps this one instance sees changes to
     * active; it starts true.
     */
    public static final class DecoderState {
        public boolean active = true;
    }

    private HdrState settings;
    private StyleSettings styleSettings;
    private ActivityBinding binding;
    private RotationUiController controls;
    private final PlaybackState playbackState = new PlaybackState();
    /**
     * Bound to the main looper and returned by every handler getter, so all posted work runs one
     * item at a time on the UI thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Both are set to uiHandler in onCreate.
     */
    public Handler playerHandler;
    public Handler hdrHandler;
    public MediaKind mediaKind = MediaKind.Photo;
    public ServiceLayout overlayHelper;
    public PanelController panel;
    public PanelController secondPanel;
    public RenderBuffer renderBuffer;
    public FrameRenderer renderer;
    public VideoDecoder decoder;
    public final DecoderState decoderState = new DecoderState();
    public EglHdrHolder hdrHolder;
    public SurfaceTexture texture;
    public Integer textureId;
    public Surface outputSurface;
    public Surface overlaySurface;
    public SurfaceView overlaySurfaceView;
    public SurfaceHolder overlayHolder;
    public HdrPlayer primaryPlayer;
    public HdrPlayer hdrPlayer;
    public PlayerListener listener;
    public ActivityResultLauncher restoreLauncher;
    public PurchaseManager ödeme;
    public SurfaceTexture.OnFrameAvailableListener frameListener;
    public boolean controlsHidden;
    public boolean surfaceSetupRunning;
    public boolean loading;
    /**
     * Set by updateShader and cleared by the next render that rebuilds the LUT.
     */
    public boolean shaderDirty;
    /**
     * True from the moment a render is posted until it starts running; while it is set, further
     * requests add nothing to the queue.
     */
    public boolean renderPending;
    public int step;
    public int aspectMode;
    /**
     * Set from the decoded bitmap in openMedia or from the player in onVideoSizeChanged.
     */
    public int videoWidth;
    public int videoHeight;
    public int screenWidth;
    public int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new HdrState(this);
        styleSettings = new StyleSettings(this, settings);
        // Null when the intent carries no URI; mediaPath is then null too.
        Uri media = mediaUri(getIntent());
        settings.mediaPath = media == null ? null : media.toString();
        // A missing type falls back to Photo in kindOf.
        mediaKind = kindOf(getIntent().getType());
        playerHandler = uiHandler;
        hdrHandler = uiHandler;
        // The binding must exist before the controller is built, because the controller takes its
        // layouts.
        binding = ActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.rootLayout);
        ServiceLayout serviceLayout = new ServiceLayout(this);
        overlayHelper = serviceLayout;
        // Screen width comes from the layout helper and height from the controller; both are read
        // only once, here.
        screenWidth = serviceLayout.getScreenWidth();
        controls = new RotationUiController(serviceLayout, this, binding.arayZ1, binding.constraintLayout, binding.arayZ2, settings);
        screenHeight = controls.getScreenHeight();
        // onDestroy calls disable whether or not enable ran.
        if (controls.canDetectOrientation()) {
            controls.enable();
        }
        panel = new PanelController("panel");
        secondPanel = new PanelController("second panel");
        restoreLauncher = new ActivityResultLauncher(this, RESTORE_REQUEST);
        ödeme = new PurchaseManager(this);
        // Frames that arrive while a render is pending share that render, because requestRender
        // merges requests.
        frameListener = surfaceTexture -> requestRender(surfaceTexture);
        binding.rootLayout.setOnClickListener(view -> controls.toggleControls());
        GestureDetector gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                seekBy(velocityX, velocityY);
                return true;
            }
        });
        // Every touch goes to the gesture detector, and a fling becomes a 10 s seek in seekBy.
        binding.rootLayout.setOnTouchListener((view, event) -> gestures.onTouchEvent(event));
        // The tasks run in order 1 to 5 after onCreate returns, because the work handler is the
        // main-looper handler.
        for (int task = 1; task <= 5; task++) {
            getWorkHandler().post(new HdrSetupTask(this, task));
        }
        // Task 10 needs the players that tasks 3 and 4 post, so it is posted behind them.
        getWorkHandler().post(() -> getUiHandler().post(new HdrSetupTask(this, 10)));
    }

    @Override
    protected void onDestroy() {
        // The players exist only once setup has created them, hence the null checks before
        // release.
        controls.disable();
        if (primaryPlayer != null) {
            primaryPlayer.release();
        }
        if (hdrPlayer != null) {
            hdrPlayer.release();
        }
        // Task 0 runs directly rather than posted, so it finishes before the activity is torn
        // down.
        new HdrSetupTask(this, 0).run();
        super.onDestroy();
    }

    /**
     * A SEND intent carries its media in EXTRA_STREAM, and other actions carry it in the data
     * field; either may be null.
     */
    static Uri mediaUri(Intent intent) {
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            return (Uri) IntentUtils.getStreamUri(intent);
        }
        return intent.getData();
    }

    /**
     * Image types are matched exactly and with case, so "image/dng" gives Dng, "image/jpeg" falls
     * through to Photo, and "video/mp4" gives Video.
     */
    static MediaKind kindOf(String type) {
        if (type == null) {
            return MediaKind.Photo;
        }
        if (type.startsWith("video/")) {
            return MediaKind.Video;
        }
        if (type.equals("image/x-adobe-dng") || type.equals("image/dng")) {
            return MediaKind.Dng;
        }
        if (type.equals("image/tiff")) {
            return MediaKind.Tiff;
        }
        return MediaKind.Photo;
    }

    /** The display of the activity's window. */
    @Override
    public Display getDisplay() {
        return getWindowManager().getDefaultDisplay();
    }

    public HdrState getSettings() {
        return settings;
    }

    public StyleSettings getStyleSettings() {
        return styleSettings;
    }

    public ActivityBinding getBinding() {
        return binding;
    }

    public RotationUiController getControls() {
        return controls;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    /**
     * Null until a setup task assigns primaryPlayer; openVideo casts the result back to HdrPlayer.
     */
    public MediaPlayer getPlayer() {
        return primaryPlayer;
    }

    public FrameRenderer getRenderer() {
        return renderer;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    public Handler getViewHandler() {
        return uiHandler;
    }

    public Handler getWorkHandler() {
        return uiHandler;
    }

    public Handler getProcessingHandler() {
        return uiHandler;
    }

    /**
     * The thread starts on its next refresh once enabled; the frame task only posts a render to
     * the UI thread, so the drawing itself never runs on the panel thread.
     */
    public void bindPanel(PanelController panelController) {
        panelController.enabled = true;
        panelController.frameTask = () -> runOnUiThread(() -> requestRender(panelController));
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** Reads the picture through the content resolver and hands it to the decoder and renderer. */
    public void openMedia(Uri uri, MediaKind kind) throws Exception {
        // Kind and path are recorded before decoding, so they are already set when the error path
        // throws.
        mediaKind = kind;
        settings.mediaPath = uri.toString();
        Bitmap bitmap = null;
        // openInputStream may return null, which try-with-resources accepts, and the bitmap then
        // stays null.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            // a uri that cannot be opened gets the same error as a picture that cannot be read
        }
        // An unreadable stream and an undecodable picture both end here: a dialog, then an
        // exception to the caller.
        if (bitmap == null) {
            ErrorReporter.showError(this, "hata", uri + getString(R.string.hataEkranKartı), settings.errorTag);
            throw new IllegalArgumentException("unreadable picture " + uri);
        }
        videoWidth = bitmap.getWidth();
        videoHeight = bitmap.getHeight();
        // Without a decoder the size is still recorded and a frame is still drawn.
        if (decoder != null) {
            decoder.setFrame(bitmap);
        }
        setSurfaceSize(videoWidth, videoHeight);
        // Marking the shader stale before the render request makes that render rebuild the LUT.
        updateShader();
        requestRender(null);
    }

    /** Plays the video on the primary player, which draws into the output surface. */
    public void openVideo(Uri uri) {
        // The player must already exist, since getPlayer is cast and used without a null check.
        mediaKind = MediaKind.Video;
        settings.mediaPath = uri.toString();
        playbackState.uri = uri;
        HdrPlayer player = (HdrPlayer) getPlayer();
        PlaybackItemBuilder builder = new PlaybackItemBuilder();
        builder.uri = uri;
        // Task 13 is posted, not run, so it executes after prepare and start have been called.
        getUiHandler().post(new HdrSetupTask(this, 13));
        player.setMediaItem(builder.build());
        player.prepare();
        player.start();
    }

    /**
     * A fling along the forward arrow of the current orientation (ileri0/90/180/270) seeks 10 s
     * forward, against it 10 s back; the hint arrows of that orientation have then served.
     */
    void seekBy(float velocityX, float velocityY) {
        // For example, rotationOffset -90 gives turn 1, so the vertical velocity counts; a
        // positive value seeks +10000 ms and posts task 16. With offset 0 a leftward fling seeks
        // -10000 ms, clamped at 0, and posts task 21. A turn other than 0, 1 or 2 uses the last
        // branch.
        int turn = -settings.rotationOffset / 90;
        float along = turn == 0 ? velocityX : turn == 1 ? velocityY : turn == 2 ? -velocityX : -velocityY;
        primaryPlayer.seekTo(Math.max(0, primaryPlayer.currentPosition() + (along > 0 ? 10000 : -10000)));
        getUiHandler().post(new HdrSetupTask(this, (along > 0 ? 15 : 21) + turn));
    }

    public void setSurfaceSize(int width, int height) {
        // Nothing happens without a texture or when either side is zero or negative.
        if (texture != null && width > 0 && height > 0) {
            texture.setDefaultBufferSize(width, height);
        }
    }

    /** Profile 5 takes the second value set, every other profile the first. */
    public void updateProfileMode(boolean secondSet) {
        // The flag changes only when it disagrees: secondSet true with useFirstSet true sets it
        // false and refreshes the sliders, and a repeated call does nothing.
        if (settings.useFirstSet == secondSet) {
            settings.useFirstSet = !secondSet;
            controls.settingsController.updateSliders();
        }
    }

    /** Marks the LUT stale and hands the shader's values to the renderer. */
    public void updateShader() {
        // Without a renderer only the stale flag is set; the LUT is rebuilt at the next render
        // that finds a render buffer.
        shaderDirty = true;
        if (renderer != null) {
            settings.blackLift = renderer.blackPoint;
            renderer.peakBrightness = settings.peakBrightness;
            renderer.midBrightness = settings.midBrightness;
            renderer.lakeGain = settings.lakeGain;
            renderer.dayGain = settings.dayGain;
            renderer.colorBoost = settings.colorBoost;
            renderer.saturation = settings.saturation;
        }
    }

    /** Asks for one frame; requests made before it is drawn are served by the same frame. */
    public void requestRender(Object source) {
        // The source argument is not used; every caller gets the same single frame.
        if (renderPending) {
            return;
        }
        renderPending = true;
        uiHandler.post(() -> {
            // Cleared before drawing, so a request made during this draw queues one more frame.
            renderPending = false;
            // With no render buffer the flag stays set until one exists.
            if (shaderDirty && renderBuffer != null) {
                shaderDirty = false;
                renderBuffer.rebuild();
                if (renderer != null) {
                    renderer.updateTexture(renderBuffer.activeBuffer);
                }
            }
            if (renderer != null) {
                renderer.drawFrame();
            }
        });
    }

    /** Turns the control panels by the orientation offset. */
    public void applyRotation() {
        // For example, offset -90 and extra 0 turn all three panels by -90 degrees.
        float angle = settings.rotationOffset + settings.extraRotation;
        binding.arayZ1.setRotation(angle);
        binding.arayZ2.setRotation(angle);
        binding.arayZCmd.setRotation(angle);
    }

    /** The ads are gone: their buttons and banner go too. */
    public void removeAds() {
        // A missing banner or button gives null here and is skipped.
        for (View view : new View[] {binding.nakdiver, buttonView(controls.getAdsOffButton()), buttonView(controls.getRestorePurchaseButton())}) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    private static View buttonView(app.display.settings.ButtonControl control) {
        return control == null ? null : control.view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful restore pick that carries a URI reaches restoreBackup.
        if (requestCode == RESTORE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            restoreBackup(data.getData());
        }
    }

    /** Reads a backup written by the backup button back into the preferences and applies it. */
    public void restoreBackup(Uri uri) {
        // The editor is applied only after the whole file has been read, so a failure leaves the
        // stored preferences unchanged.
        SharedPreferences.Editor editor = getSharedPreferences(settings.storeName, 0).edit();
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String key = null;
            String type = null;
            int depth = 0;
            // Each element at depth 1 names a key, its child element names the type, and the
            // child's text is the value; for example,
            // <peakBrightness><float>1.5</float></peakBrightness> stores the float 1.5 under
            // peakBrightness.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    depth++;
                    if (depth == 1) {
                        key = parser.getName();
                    } else {
                        type = parser.getName();
                    }
                } else if (event == XmlPullParser.TEXT && depth == 2) {
                    putTyped(editor, key, type, parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    depth--;
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.yedekolmadıneden), Toast.LENGTH_LONG).show();
            return;
        }
        editor.apply();
        // Recreating runs onCreate again, so the restored values are read afresh.
        recreate();
    }

    private static void putTyped(SharedPreferences.Editor editor, String key, String type, String value) {
        // Unknown type names are skipped. A malformed number throws to restoreBackup, and
        // parseBoolean gives false for anything but "true" in any case.
        switch (type) {
            case "string":
                editor.putString(key, value);
                break;
            case "bool":
                editor.putBoolean(key, Boolean.parseBoolean(value));
                break;
            case "int":
                editor.putInt(key, Integer.parseInt(value));
                break;
            case "float":
                editor.putFloat(key, Float.parseFloat(value));
                break;
            case "long":
                editor.putLong(key, Long.parseLong(value));
                break;
            default:
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface is kept before task 28 is posted, so the task finds it set.
        overlaySurface = holder.getSurface();
        // the HDR clip plays on the overlay surface
        getUiHandler().post(new HdrSetupTask(this, 28));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that later code finds no surface to draw on.
        overlaySurface = null;
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Task 6 is posted on every change, ahead of task 20 or 27; both checks read
        // primaryPlayer, so it must exist by then.
        getUiHandler().post(new HdrSetupTask(this, 6));
        // a pause by the user (not the end) or going on after it: the stop / continue hints have served
        if (!isPlaying && primaryPlayer.getMode() == HdrPlayer.STATE_READY) {
            getUiHandler().post(new HdrSetupTask(this, 20));
        } else if (isPlaying && primaryPlayer.currentPosition() > 0) {
            getUiHandler().post(new HdrSetupTask(this, 27));
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // The texture buffer is resized to the new video size; this is a no-op while there is no
        // texture.
        setSurfaceSize(width, height);
    }

    @Override
    public void onPlayerError(PlayerException error) {
        // A null message is shown as the text "null".
        ErrorReporter.showError(this, "hata", String.valueOf(error.getMessage()), settings.errorTag);
    }
}
