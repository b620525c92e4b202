/*
 * Uploads the LUT as a 33x33x33 RGBA16F 3D texture and draws a quad with the black point as
 * uniform 1. createTexture must run once to get a texture name before updateTexture re-uploads
 * into it. Every GL call needs a current GL context on the calling thread.
 */
package render;

import android.opengl.GLES20;
import android.opengl.GLES30;

import java.nio.FloatBuffer;

/**
 * Draws the decoder's frames through the colour LUT. It owns the LUT texture and the values the
 * shader reads; the GL calls upload them, the fields keep them.
 */
public final class FrameRenderer {
    /**
     * 33 per side gives 35937 LUT entries, or 143748 floats at four per entry, so a LUT buffer
     * must hold at least that many.
     */
    public static final int LUT_SIZE = 33;

    public final VideoDecoder decoder;
    public FloatBuffer lut;
    public int textureId;
    public float blackPoint;
    public int rotation;
    public float peakBrightness = 1.0F;
    public float midBrightness = 1.0F;
    public float lakeGain;
    public float dayGain;
    public float colorBoost;
    public float saturation;
    public int frames;

    public FrameRenderer(VideoDecoder decoder) {
        this.decoder = decoder;
    }

    /** Creates the 3D texture for the LUT, uploads it and returns its name. */
    public Integer createTexture(FloatBuffer lut) {
        int[] names = new int[1];
        GLES20.glGenTextures(1, names, 0);
        // The name is stored before the upload, since updateTexture binds textureId.
        textureId = names[0];
        updateTexture(lut);
        return textureId;
    }

    public void updateTexture(FloatBuffer lut) {
        this.lut = lut;
        // Rewinding makes the upload start at the first entry even if the buffer has been read
        // before.
        lut.rewind();
        GLES20.glBindTexture(GLES30.GL_TEXTURE_3D, textureId);
        GLES30.glTexImage3D(GLES30.GL_TEXTURE_3D, 0, GLES30.GL_RGBA16F, LUT_SIZE, LUT_SIZE, LUT_SIZE, 0, GLES20.GL_RGBA, GLES20.GL_FLOAT, lut);
    }

    public void drawFrame() {
        frames++;
        // Of the stored values, only blackPoint is uploaded here, at fixed uniform location 1.
        GLES20.glUniform1f(1, blackPoint);
        // Four vertices as a triangle strip make two triangles covering one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
