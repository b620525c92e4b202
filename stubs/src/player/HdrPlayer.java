// Stand-in for the player library: a player with a queue that hands playback on to android.media.MediaPlayer.
package player;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import analytics.ListenerHub;
import analytics.PlayerListener;
import errors.PlayerException;
import media.PlaybackItem;
import media.PlayerCore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays a queue of PlaybackItems one after the other on an android.media.MediaPlayer.
 * Playback states (getMode): 1 idle, 2 buffering, 3 ready, 4 ended.
 * Play commands (renderer.updateState result, first argument of setMode): 1 play, -1 do not play.
 */
public final class HdrPlayer implements MediaPlayer, PlayerCore {
    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;
    public static final int COMMAND_PLAY = 1;
    public static final int COMMAND_DO_NOT_PLAY = -1;

    /** Player events; every method has an empty default. */
    public interface Listener {
        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onVideoSizeChanged(int width, int height) {
        }

        default void onPlayerError(PlayerException error) {
        }

        default void onPlaybackEnded() {
        }
    }

    /** Tracks the state the output is rendered in and decides whether playback may go on. */
    public final class Renderer {
        public int state = STATE_IDLE;
        public long positionMs;

        /** Records the playback state and returns COMMAND_PLAY when playWhenReady, else COMMAND_DO_NOT_PLAY. */
        public int updateState(int mode, boolean playWhenReady) {
            state = mode;
            return playWhenReady ? COMMAND_PLAY : COMMAND_DO_NOT_PLAY;
        }

        /** Moves the renderer to mode at positionMs (idle stops the output); returns the state it was in. */
        public int updateState(int mode, long positionMs) {
            int previous = state;
            state = mode;
            this.positionMs = positionMs;
            if (mode == STATE_IDLE && playing) {
                mediaPlayer.pause();
                updatePlaying();
            }
            return previous;
        }
    }

    /** The current item's duration (0 while unknown). */
    public static final class Timeline {
        public long durationUs;
    }

    public final List<Listener> listeners = new CopyOnWriteArrayList<>();
    public final ListenerHub hub = new ListenerHub();
    public final Renderer renderer = new Renderer();
    public final Timeline timeline = new Timeline();
    public float volume = 1.0f;
    public float speed = 1.0f;

    private final Context context;
    private final Looper looper;
    private final List<PlaybackItem> items = new ArrayList<>();
    private int index = -1;
    private android.media.MediaPlayer mediaPlayer;
    private Surface surface;
    private int surfaceWidth;
    private int surfaceHeight;
    private int state = STATE_IDLE;
    private boolean loaded;
    private boolean prepared;
    private boolean playWhenReady;
    private boolean playing;

    public HdrPlayer(HdrPlayerBuilder builder) {
        context = builder.context;
        Looper myLooper = Looper.myLooper();
        looper = myLooper != null ? myLooper : Looper.getMainLooper();
        mediaPlayer = createMediaPlayer();
    }

    private android.media.MediaPlayer createMediaPlayer() {
        android.media.MediaPlayer mp = new android.media.MediaPlayer();
        mp.setOnCompletionListener(m -> onCompletion());
        mp.setOnErrorListener((m, what, extra) -> {
            fail(new PlayerException("MediaPlayer error " + what + " (" + extra + ")", null));
            return true;
        });
        mp.setOnVideoSizeChangedListener((m, width, height) -> notifyVideoSize(width, height));
        mp.setVolume(volume, volume);
        mp.setSurface(surface);
        return mp;
    }

    /** Checks the calling thread and makes sure an underlying MediaPlayer exists; a loaded item is kept. */
    public void resetPlayer() {
        verifyThread();
        if (mediaPlayer == null) {
            mediaPlayer = createMediaPlayer();
            loaded = false;
            prepared = false;
            state = STATE_IDLE;
            if (index >= 0 && index < items.size()) {
                load(items.get(index));
            }
        }
    }

    /** Warns when the player is used from another thread than the one that created it. */
    public void verifyThread() {
        if (Looper.myLooper() != looper) {
            Log.w("HdrPlayer", "Player accessed on the wrong thread: " + Thread.currentThread().getName(),
                    new IllegalStateException());
        }
    }

    public void setVolume(float volume) {
        verifyThread();
        this.volume = Math.max(0.0f, Math.min(1.0f, volume));
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(this.volume, this.volume);
        }
    }

    /** Playback speed, 1 being normal. */
    public void setSpeed(float speed) {
        verifyThread();
        this.speed = speed;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
        }
    }

    public void setVideoSurface(Surface surface) {
        verifyThread();
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    /** Records the size of the output surface: 0x0 when there is none, -1 when its size is not known. */
    public void setVideoScale(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /** Sets the video output: a Surface or SurfaceHolder; null detaches the output. */
    public void setOutput(Object output) {
        verifyThread();
        if (output == null || output instanceof Surface) {
            setVideoSurface((Surface) output);
            setVideoScale(output == null ? 0 : -1, output == null ? 0 : -1);
        } else if (output instanceof SurfaceHolder) {
            SurfaceHolder holder = (SurfaceHolder) output;
            surface = holder.getSurface();
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
            setVideoScale(holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height());
        } else {
            throw new IllegalArgumentException("Unsupported video output " + output);
        }
    }

    /** Playback position in milliseconds. */
    public long currentPosition() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /** Moves the playback position to positionMs. */
    public void seekTo(long positionMs) {
        verifyThread();
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public int getMode() {
        return state;
    }

    /** Mode update: command 1 with flag (playWhenReady) set plays, anything else pauses. */
    public void setMode(int command, int reason, boolean flag) {
        verifyThread();
        playWhenReady = flag && command == COMMAND_PLAY;
        if (playWhenReady) {
            if (state == STATE_IDLE) {
                prepare();
            } else if (prepared && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                state = STATE_READY;
            }
        } else if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        updatePlaying();
    }

    /** Prepares the current item (synchronously); without an item the player stays idle. */
    public void prepare() {
        verifyThread();
        if (mediaPlayer == null || !loaded || prepared) {
            return;
        }
        state = STATE_BUFFERING;
        try {
            mediaPlayer.prepare();
        } catch (Exception e) {
            fail(new PlayerException("prepare failed", e));
            return;
        }
        prepared = true;
        state = STATE_READY;
        timeline.durationUs = mediaPlayer.getDuration() * 1000L;
        int width = mediaPlayer.getVideoWidth();
        int height = mediaPlayer.getVideoHeight();
        if (width > 0 && height > 0) {
            notifyVideoSize(width, height);
        }
        if (playWhenReady) {
            mediaPlayer.start();
        }
        updatePlaying();
    }

    /** Plays: prepares the current item when needed, then starts it. */
    public void start() {
        setMode(COMMAND_PLAY, 1, true);
    }

    @Override
    public void setMediaItem(PlaybackItem item) {
        verifyThread();
        items.clear();
        items.add(item);
        index = 0;
        load(item);
    }

    /** Appends an item to the queue; it plays when the items before it have completed. */
    public void addMediaItem(PlaybackItem item) {
        verifyThread();
        items.add(item);
        if (index < 0) {
            index = 0;
            load(item);
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            throw new PlayerException("isPlaying failed", e);
        }
    }

    public void release() {
        verifyThread();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        loaded = false;
        prepared = false;
        state = STATE_IDLE;
        updatePlaying();
    }

    /** Makes item the current data source; the surface is handed on again as reset drops it. */
    private void load(PlaybackItem item) {
        mediaPlayer.reset();
        loaded = false;
        prepared = false;
        state = STATE_IDLE;
        timeline.durationUs = 0;
        updatePlaying();
        try {
            mediaPlayer.setDataSource(context, item.uri);
            mediaPlayer.setSurface(surface);
            loaded = true;
        } catch (Exception e) {
            fail(new PlayerException("Cannot open " + item.uri, e));
        }
    }

    private void onCompletion() {
        if (index + 1 < items.size()) {
            index++;
            load(items.get(index));
            prepare();
            return;
        }
        state = STATE_ENDED;
        updatePlaying();
        for (Listener listener : listeners) {
            listener.onPlaybackEnded();
        }
        for (PlayerListener listener : hub.listeners) {
            listener.onPlaybackEnded();
        }
    }

    private void fail(PlayerException error) {
        prepared = false;
        state = STATE_IDLE;
        updatePlaying();
        for (Listener listener : listeners) {
            listener.onPlayerError(error);
        }
        for (PlayerListener listener : hub.listeners) {
            listener.onPlayerError(error);
        }
    }

    private void notifyVideoSize(int width, int height) {
        for (Listener listener : listeners) {
            listener.onVideoSizeChanged(width, height);
        }
        for (PlayerListener listener : hub.listeners) {
            listener.onVideoSizeChanged(width, height);
        }
    }

    private void updatePlaying() {
        boolean now = mediaPlayer != null && prepared && state == STATE_READY && mediaPlayer.isPlaying();
        if (now == playing) {
            return;
        }
        playing = now;
        for (Listener listener : listeners) {
            listener.onIsPlayingChanged(now);
        }
        for (PlayerListener listener : hub.listeners) {
            listener.onIsPlayingChanged(now);
        }
    }
}
