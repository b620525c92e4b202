// Stand-in for the androidx core library: ARGB colour blending.
package androidx.core.graphics;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** Blends colorA and colorB channel by channel; ratio is the share of colorB (0 gives colorA). */
    public static int blendARGB(int colorA, int colorB, float ratio) {
        float inverse = 1.0f - ratio;
        int a = (int) (((colorA >>> 24) & 0xFF) * inverse + ((colorB >>> 24) & 0xFF) * ratio);
        int r = (int) (((colorA >> 16) & 0xFF) * inverse + ((colorB >> 16) & 0xFF) * ratio);
        int g = (int) (((colorA >> 8) & 0xFF) * inverse + ((colorB >> 8) & 0xFF) * ratio);
        int bl = (int) ((colorA & 0xFF) * inverse + (colorB & 0xFF) * ratio);
        return (a << 24) | (r << 16) | (g << 8) | bl;
    }
}
