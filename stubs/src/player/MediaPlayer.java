// Stand-in for the player library: the player interface the activity hands out (getPlayer()).
package player;

/** A player the app's views and tasks can be given; HdrPlayer is the one implementation. */
public interface MediaPlayer {
}
