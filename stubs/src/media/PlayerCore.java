// Stand-in for the player library: the core playback calls of a player.
package media;

/** The calls the app makes on any player: play state and the media item to play. */
public interface PlayerCore {
    /** True while media is actually playing; throws errors.PlayerException if the player cannot tell. */
    boolean isPlaying();

    /** Replaces the whole queue with this one item. */
    void setMediaItem(PlaybackItem item);
}
