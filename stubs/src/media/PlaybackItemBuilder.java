// Stand-in for the player library: builder of a PlaybackItem.
package media;

import android.net.Uri;

public final class PlaybackItemBuilder {
    public Uri uri;

    public PlaybackItem build() {
        return new PlaybackItem(uri);
    }
}
