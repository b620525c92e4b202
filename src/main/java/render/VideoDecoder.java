/*
 * Holds the fixed identity of the media and the processing levels. Sharpness and noise are copied
 * from the settings once, at construction, while the other levels start at 0. The base prepare
 * only marks the decoder ready when a path exists. setFrame swaps the picture and marks the
 * histogram stale. requestFrame only counts requests.
 */
package render;

import android.graphics.Bitmap;

import app.hdr.setup.HdrState;
import app.hdr.setup.MediaKind;

/**
 * The frame processor: holds the media it processes and the processing levels (sharpen, local
 * contrast, histogram equalisation, CLAHE, noise) that the renderer applies to each frame.
 * Video frames reach it through the player's output surface.
 */
public class VideoDecoder {
    public final String path;
    public final MediaKind kind;
    public final boolean hdrFile;
    public final HdrState settings;
    public boolean isReady;
    public boolean histogramEnabled;
    public boolean histogramReady;
    public float sharpness;
    public float localContrast;
    public float histogramEq;
    public float claheStrength;
    public float noiseLevel;
    public Bitmap frame;
    public int frameRequests;

    public VideoDecoder(String path, MediaKind kind, boolean hdrFile, HdrState settings) {
        this.path = path;
        this.kind = kind;
        this.hdrFile = hdrFile;
        this.settings = settings;
        // Copied once here, so later changes to the settings do not reach this decoder.
        sharpness = settings.sharpness;
        noiseLevel = settings.noiseLevel;
    }

    public void prepare() {
        isReady = path != null;
    }

    /** Takes a decoded picture as the frame to process. */
    public void setFrame(Bitmap bitmap) {
        frame = bitmap;
        // A null bitmap leaves the decoder not ready.
        isReady = bitmap != null;
        // The new picture makes any earlier histogram out of date.
        histogramReady = false;
    }

    /** Asks for the current frame to be processed again with the new levels. */
    public void requestFrame() {
        // Only counts requests; no processing happens here.
        frameRequests++;
    }
}
