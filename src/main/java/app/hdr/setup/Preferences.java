/*
 * Plain fields with neutral defaults, plus two static helpers that turn one curve stage into a
 * power and weight-factor pair. The helpers use no field, so they work without an instance.
 */
package app.hdr.setup;

/**
 * The colour LUT's own settings, read by CamToneMapper and HueWheel. RenderBuffer.rebuild fills
 * the app's values in from HdrState; gamma is the LUT's gamma, neutral at 2.2, and is kept apart
 * from HdrState.gamma, the output's encoding gamma.
 */
public final class Preferences {
    public float brightness = 1.0F;
    public boolean hdr;
    public int colorTemperature = 6500;
    public float tint;
    public float blackLift;
    public boolean useLab;
    public boolean customMidGray;
    public float midGrayExponent = 1.0F;
    public float gamma = 2.2F;
    /**
     * The number of hue degrees by which HueWheel pulls a sector's core in from both ends.
     */
    public float hueOverlap = 10.0F;
    public float lutScale = 1.0F;
    public float lutOffset;

    /**
     * Power and weight factor of one shadow stage of the colour LUT's curves (v is one part,
     * -0.4..0.4). v = 0 gives power 1, which leaves the stage unchanged; v above 0 lifts the
     * shadows (power below 1). The weight exp(-3 * x^power) lets the curve act fully from the
     * lower mid-tones up and fade out toward black.
     */
    public static float[] shadowPoint(float v) {
        // v = 0.4 gives power 0.6, and v = -0.4 gives 1.4. The factor is always -3.
        return new float[] {1.0F - v, -3.0F};
    }

    /**
     * Power and weight factor of one highlight stage (v is one part, -0.88..0.88). v = 0 gives
     * power 1, which leaves the stage unchanged; v above 0 brightens (power below 1). The weight
     * exp(2 * x - 2) is 1 at white, so white stays put.
     */
    public static float[] highlightPoint(float v) {
        // The slope is half that of shadowPoint: v = 0.88 gives power 0.56, and v = -0.88 gives
        // 1.44. The factor is always 2.
        return new float[] {1.0F - 0.5F * v, 2.0F};
    }
}
