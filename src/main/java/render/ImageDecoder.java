/*
 * Decodes the file at path itself in prepare; a null path or an undecodable file gives a null
 * frame, so setFrame leaves isReady false.
 */
package render;

import android.graphics.BitmapFactory;

import app.hdr.setup.HdrState;
import app.hdr.setup.MediaKind;

/** The frame processor for still pictures given as a file path: decodes the picture itself. */
public final class ImageDecoder extends VideoDecoder {

    public ImageDecoder(String path, MediaKind kind, boolean hdrFile, HdrState settings) {
        super(path, kind, hdrFile, settings);
    }

    @Override
    public void prepare() {
        setFrame(path == null ? null : BitmapFactory.decodeFile(path));
    }
}
