/*
 * A plain holder without logic; its fields stay null or false until other code fills them.
 */
package app.hdr.setup;

import android.net.Uri;

/** What is being shown: the uri, the part of the MIME type after the top-level type, the action. */
public final class PlaybackState {
    public Uri uri;
    public String mediaType;
    public String action;
    public boolean isHdrFile;
}
