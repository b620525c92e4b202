/*
 * Holds the list of shared items and, on run, opens the first through the activity and appends
 * every later one to the player's queue. The player is read only after openVideo, so the queue
 * goes to the player that call leaves in place.
 */
package app.hdr.setup;

import android.net.Uri;

import com.bistarma.hdrvider.MainActivity;

import java.util.ArrayList;

import media.PlaybackItemBuilder;
import player.HdrPlayer;

/** Plays the videos of a SEND_MULTIPLE in turn: the first opens, the rest are queued. */
public final class Dispatcher implements Runnable {
    public final MainActivity activity;
    public final ArrayList<?> uris;

    public Dispatcher(MainActivity activity, ArrayList<?> uris) {
        this.activity = activity;
        this.uris = uris;
    }

    @Override
    public void run() {
        // An empty share does nothing.
        if (uris.isEmpty()) {
            return;
        }
        // Every element is cast to Uri, so an entry that is not a Uri throws a ClassCastException.
        activity.openVideo((Uri) uris.get(0));
        HdrPlayer player = (HdrPlayer) activity.getPlayer();
        // Index 0 was opened above, so the queue starts at 1 and keeps the shared order.
        for (int i = 1; i < uris.size(); i++) {
            PlaybackItemBuilder builder = new PlaybackItemBuilder();
            builder.uri = (Uri) uris.get(i);
            player.addMediaItem(builder.build());
        }
    }
}
