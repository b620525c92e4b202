// Stand-in for the player library: an analytics listener that records the player events it receives.
package analytics;

import errors.PlayerException;
import player.HdrPlayer;

public class PlayerListener implements HdrPlayer.Listener {
    public boolean isPlaying;
    public int videoWidth;
    public int videoHeight;
    public int errorCount;
    public PlayerException lastError;
    public int endedCount;

    public PlayerListener() {
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public void onPlayerError(PlayerException error) {
        errorCount++;
        lastError = error;
    }

    @Override
    public void onPlaybackEnded() {
        endedCount++;
    }
}
