/*
 * Drives MainActivity through Robolectric with VIEW, SEND and SEND_MULTIPLE intents and checks
 * what the activity built from each. Pictures are made in memory by picture. They are either
 * written to the cache directory and opened as file URIs, or served as content URIs through the
 * shadow content resolver. Videos exist only as ShadowMediaPlayer media info registered by video,
 * so no real video file is read. Every test starts through launch, so work the activity queued on
 * the main thread during startup has run before any assertion.
 */
package app.hdr.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.bistarma.hdrvider.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import player.HdrPlayer;

/** Photos and videos opened by VIEW, SEND and SEND_MULTIPLE intents. */
@RunWith(RobolectricTestRunner.class)
public class OpenMediaTest {

    /**
     * Runs the activity through create, start, resume and visible with the given intent. It then
     * idles the paused main looper so that anything the activity posted to the main thread during
     * startup has run before the caller asserts. Without the idle, assertions could see an
     * activity that has not finished starting.
     */
    static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Uri video(String name, int durationMs) {
        Uri uri = Uri.parse("file:///sdcard/" + name);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return uri;
    }

    /**
     * Encodes a blank width-by-height ARGB bitmap at quality 90 in the given format and returns
     * the bytes. Tests can then check the decoded size, for example 6 by 4 for the JPEG below.
     */
    static byte[] picture(int width, int height, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    /**
     * Uses one activity per intent. The VIEW launch checks the path from file to decoder frame,
     * renderer texture and output surface. The SEND launch checks the URI taken from the stream
     * extra and its size.
     */
    @Test
    public void photoByViewAndBySendReachesDecoderRendererAndTexture() throws Exception {
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            out.write(picture(6, 4, Bitmap.CompressFormat.JPEG));
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(jpeg), "image/jpeg");
        MainActivity activity = launch(view);

        assertEquals(MediaKind.Photo, activity.mediaKind);
        assertEquals(Uri.fromFile(jpeg), activity.getPlaybackState().uri);
        // Only the part of the MIME type from the slash on is recorded, so image/jpeg becomes
        // /jpeg.
        assertEquals("/jpeg", activity.getPlaybackState().mediaType);
        assertEquals(Intent.ACTION_VIEW, activity.getPlaybackState().action);
        assertTrue(activity.decoder.isReady);
        assertEquals(6, activity.decoder.frame.getWidth());
        assertEquals(4, activity.decoder.frame.getHeight());
        // The renderer must draw from the same texture id the activity holds.
        assertEquals(activity.textureId.intValue(), activity.renderer.textureId);
        assertNotNull(activity.renderer.lut);
        assertNotNull(activity.texture);
        assertNotNull(activity.outputSurface);
        // At least one frame has been drawn by the time launch returns.
        assertTrue(activity.renderer.frames > 0);

        // The shadow resolver answers this content URI with the registered stream of PNG bytes.
        Uri png = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(png, new ByteArrayInputStream(picture(3, 5, Bitmap.CompressFormat.PNG)));
        // SEND has no data URI, only the EXTRA_STREAM extra, so the media must be taken from the
        // extra.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, png);
        activity = launch(send);
        assertEquals(png, activity.getPlaybackState().uri);
        // The URI string is also kept as the media path in the settings.
        assertEquals(png.toString(), activity.getSettings().mediaPath);
        assertEquals(3, activity.decoder.frame.getWidth());
        assertEquals(5, activity.decoder.frame.getHeight());
    }

    @Test
    public void unreadablePictureShowsTheErrorInsteadOfCrashing() throws Exception {
        // Robolectric's bitmap factory by default returns a bitmap even for bytes that are not an
        // image. Turning that off makes the text below fail to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File tiff = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.tif");
        try (FileOutputStream out = new FileOutputStream(tiff)) {
            out.write("not a picture".getBytes());
        }
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(tiff), "image/tiff"));

        // The image/tiff type still selects the Tiff kind although decoding then fails, and no
        // frame is kept.
        assertEquals(MediaKind.Tiff, activity.mediaKind);
        assertNull(activity.decoder.frame);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog message is the URI followed by ": graphics error".
        assertEquals(Uri.fromFile(tiff) + ": graphics error", shadowOf(dialog).getMessage().toString());
        // The failure leaves the activity running rather than finishing it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void videoByViewPlaysMutedOnThePrimaryPlayerAndTheVolumeSliderActsOnIt() {
        // Seeds the preferences read at start: start muted, and show the extra and volume sliders.
        // commit writes them synchronously, so they are stored before launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("seçim_dosya", 0).edit()
                .putBoolean("startMuted", true).putBoolean("extraSlidersEnabled", true).putBoolean("volumeEnabled", true).commit();
        Uri clip = video("clip.mp4", 60000);
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW).setDataAndType(clip, "video/mp4"));
        HdrPlayer player = activity.primaryPlayer;

        assertEquals(MediaKind.Video, activity.mediaKind);
        assertEquals(clip, activity.getPlaybackState().uri);
        assertEquals("/mp4", activity.getPlaybackState().mediaType);
        assertTrue(player.isPlaying());
        // ShadowMediaPlayer durations are in milliseconds and the timeline holds microseconds, so
        // 60000 ms becomes 60000000 us.
        assertEquals(60000000L, player.timeline.durationUs);
        // The play/pause button reads Pause, so the controller saw that playback began.
        assertEquals("Pause", activity.getControls().getPlayerControls().playPauseButton.getContentDescription());
        assertFalse(activity.loading);
        // With startMuted the primary player's volume is exactly zero.
        assertEquals(0.0F, player.volume, 0.0F);

        // Moving the volume slider to 40 gives a player volume of 0.4, so slider progress maps to
        // volume as progress / 100.
        activity.getControls().getVolumeSlider().seekBar.setProgress(40);
        assertEquals(0.4F, player.volume, 0.0001F);
    }

    @Test
    public void sendMultiplePlaysTheVideosInTurn() {
        Uri first = video("first.mp4", 1000);
        Uri second = video("second.mp4", 3000);
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(first, second)));
        MainActivity activity = launch(intent);
        HdrPlayer player = activity.primaryPlayer;

        assertEquals(first, activity.getPlaybackState().uri);
        assertTrue(player.isPlaying());
        assertEquals(1000000L, player.timeline.durationUs);
        // tabelaEvet is GONE for a multi-video launch.
        assertEquals(View.GONE, activity.getBinding().tabelaEvet.getVisibility());

        // Advances the main looper clock by 1.5 s, past the end of the 1000 ms first clip. The
        // player then holds the second clip, whose 3000 ms length reads as 3000000 us.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(player.isPlaying());
        assertEquals(3000000L, player.timeline.durationUs);
    }
}
