/*
 * Gets and initialises the default EGL display when built, and terminates it in release.
 */
package render;

import android.opengl.EGL14;
import android.opengl.EGLDisplay;

/**
 * Holds the EGL display the renderer draws on, and the mastering luminance of the HDR output in
 * units of 0.0001 nits. The flags are 0 for SDR output and 8 for 10-bit HDR output.
 */
public final class EglHdrHolder {
    public final int flags;
    public final EGLDisplay display;
    public int maxLuminance;
    public int minLuminance;

    public EglHdrHolder(int flags) {
        this.flags = flags;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major version is written to version[0] and the minor to version[1].
        EGL14.eglInitialize(display, version, 0, version, 1);
    }

    public void release() {
        EGL14.eglTerminate(display);
    }
}
