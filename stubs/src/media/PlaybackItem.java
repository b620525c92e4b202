// Stand-in for the player library: one media item (a Uri) a player can play.
package media;

import android.net.Uri;

public final class PlaybackItem {
    public final Uri uri;

    public PlaybackItem(Uri uri) {
        this.uri = uri;
    }
}
