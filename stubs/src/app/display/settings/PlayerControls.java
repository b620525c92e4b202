// Stand-in for the player UI library: the player view with its controller (play/pause, time bar, buttons).
package app.display.settings;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import errors.PlayerException;
import player.HdrPlayer;
import player.MediaPlayer;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

import java.util.Locale;

/** The player view: a controller bar at the bottom that shows and drives the player it is given. */
public class PlayerControls extends FrameLayout {
    public final View playPauseButton;
    public final View repeatToggleButton;
    public final View subtitleButton;
    public final View settingsButton;
    public final View fullScreenButton;
    public final TextView positionView;
    public final TextView durationView;
    public final View timeBar;
    public final LayoutManager layoutManager;

    private final View previousButton;
    private final View rewindButton;
    private final View fastForwardButton;
    private final View nextButton;
    private final View shuffleButton;
    private final HdrPlayer.Listener playerListener = new HdrPlayer.Listener() {
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            layoutManager.controlView.post(layoutManager.controlView::updateAll);
        }

        @Override
        public void onPlaybackEnded() {
            layoutManager.controlView.post(layoutManager.controlView::updateAll);
        }
    };
    private MediaPlayer player;

    /** The controller bar. */
    public final class ControlView extends LinearLayout {
        public View playPauseButton;
        private final Runnable progressUpdate = this::updateAll;

        ControlView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
        }

        public boolean isControllerVisible() {
            return getVisibility() == VISIBLE;
        }

        /** Refreshes the play/pause icon, position, duration and time bar; repeats every second while playing. */
        public void updateAll() {
            HdrPlayer hdrPlayer = player instanceof HdrPlayer ? (HdrPlayer) player : null;
            boolean playing;
            try {
                playing = hdrPlayer != null && hdrPlayer.isPlaying();
            } catch (PlayerException e) {
                playing = false;
            }
            ((ImageButton) playPauseButton).setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            playPauseButton.setContentDescription(playing ? "Pause" : "Play");
            long positionMs = hdrPlayer != null ? hdrPlayer.currentPosition() : 0;
            long durationMs = hdrPlayer != null ? hdrPlayer.timeline.durationUs / 1000 : 0;
            positionView.setText(formatTime(positionMs));
            durationView.setText(formatTime(durationMs));
            DefaultTimeBar bar = (DefaultTimeBar) timeBar;
            bar.setDuration(durationMs);
            // The buffered mark is put at the end, whereas ExoPlayer's controller shows the
            // player's actual buffered position.
            bar.setBufferedPosition(durationMs);
            bar.setPosition(positionMs);
            removeCallbacks(progressUpdate);
            if (playing && isControllerVisible()) {
                // The refresh interval is a fixed second. ExoPlayer's controller derives the delay
                // from the time bar and the playback speed, capped at one second, and it keeps
                // polling while paused unless playback has ended or is idle.
                postDelayed(progressUpdate, 1000);
            }
        }
    }

    /** Shows the controller. */
    public final class LayoutManager {
        public final ControlView controlView;

        LayoutManager(ControlView controlView) {
            this.controlView = controlView;
        }

        public void show() {
            if (!controlView.isControllerVisible()) {
                // The bar stays visible with no hide timer, unlike ExoPlayer's controller, which
                // hides itself again after its show timeout.
                controlView.setVisibility(VISIBLE);
                controlView.updateAll();
            }
        }
    }

    public PlayerControls(Context context) {
        super(context);
        ControlView controlView = new ControlView(context);
        previousButton = addButton(controlView, android.R.drawable.ic_media_previous, "Previous");
        rewindButton = addButton(controlView, android.R.drawable.ic_media_rew, "Rewind");
        playPauseButton = addButton(controlView, android.R.drawable.ic_media_play, "Play");
        fastForwardButton = addButton(controlView, android.R.drawable.ic_media_ff, "Fast forward");
        nextButton = addButton(controlView, android.R.drawable.ic_media_next, "Next");
        positionView = addText(controlView);
        timeBar = new DefaultTimeBar(context);
        controlView.addView(timeBar, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        durationView = addText(controlView);
        repeatToggleButton = addButton(controlView, android.R.drawable.ic_menu_rotate, "Repeat mode");
        shuffleButton = addButton(controlView, android.R.drawable.ic_menu_sort_by_size, "Shuffle");
        subtitleButton = addButton(controlView, android.R.drawable.ic_menu_sort_alphabetically, "Subtitles");
        settingsButton = addButton(controlView, android.R.drawable.ic_menu_preferences, "Settings");
        fullScreenButton = addButton(controlView, android.R.drawable.ic_menu_crop, "Full screen");
        // Nothing here opens settings or switches to full screen, so those two stay hidden.
        settingsButton.setVisibility(GONE);
        fullScreenButton.setVisibility(GONE);
        repeatToggleButton.setVisibility(GONE);
        controlView.playPauseButton = playPauseButton;
        playPauseButton.setOnClickListener(v -> togglePlayback());
        addView(controlView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        layoutManager = new LayoutManager(controlView);
        controlView.updateAll();
    }

    private static View addButton(LinearLayout parent, int drawable, String description) {
        ImageButton button = new ImageButton(parent.getContext());
        button.setImageResource(drawable);
        button.setBackground(null);
        button.setContentDescription(description);
        parent.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    private static TextView addText(LinearLayout parent) {
        TextView text = new TextView(parent.getContext());
        text.setTextColor(0xFFFFFFFF);
        parent.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    private static String formatTime(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private void togglePlayback() {
        if (!(player instanceof HdrPlayer)) {
            return;
        }
        HdrPlayer hdrPlayer = (HdrPlayer) player;
        if (hdrPlayer.isPlaying()) {
            hdrPlayer.setMode(HdrPlayer.COMMAND_DO_NOT_PLAY, 1, false);
        } else {
            hdrPlayer.start();
        }
        layoutManager.controlView.updateAll();
    }

    public void setShowNextButton(boolean show) {
        nextButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowPreviousButton(boolean show) {
        previousButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowRewindButton(boolean show) {
        rewindButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowFastForwardButton(boolean show) {
        fastForwardButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowSubtitleButton(boolean show) {
        subtitleButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowShuffleButton(boolean show) {
        shuffleButton.setVisibility(show ? VISIBLE : GONE);
    }

    /** The repeat button is shown when any repeat mode (non-zero flags) can be toggled to. */
    public void setRepeatToggleModes(int modes) {
        repeatToggleButton.setVisibility(modes != 0 ? VISIBLE : GONE);
    }

    public void hide() {
        ControlView controlView = layoutManager.controlView;
        controlView.setVisibility(GONE);
        controlView.removeCallbacks(controlView.progressUpdate);
    }

    /** Attaches the player the controller shows and the play/pause button drives. */
    public void setPlayer(MediaPlayer player) {
        if (this.player instanceof HdrPlayer) {
            ((HdrPlayer) this.player).listeners.remove(playerListener);
        }
        this.player = player;
        if (player instanceof HdrPlayer) {
            ((HdrPlayer) player).listeners.add(playerListener);
        }
        layoutManager.controlView.updateAll();
    }

    /** Asks for the still picture to be drawn again. */
    public void redraw() {
        invalidate();
    }
}
