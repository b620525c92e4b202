/*
 * The constants' order fixes their ordinals, Photo 0 to Tiff 3, so reordering them changes routes.
 */
package app.hdr.setup;

/** What the activity shows; the ordinal picks the route in HdrSetupTask case 10. */
public enum MediaKind {
    Photo, Video, Dng, Tiff
}
