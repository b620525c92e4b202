/*
 * Creates an EGL window surface on the given Surface, using the first config with 8-bit RGBA that
 * renders ES 2.
 */
package render;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLSurface;
import android.view.Surface;

/** Binds an output surface to the holder's display so that frames can be drawn into it. */
public final class EglRenderer {
    public final EglHdrHolder holder;
    public final Surface surface;
    public EGLSurface eglSurface;

    public EglRenderer(EglHdrHolder holder, Surface surface) {
        this.holder = holder;
        this.surface = surface;
    }

    /**
     * The holder's display must be initialised first; eglSurface stays null until this runs.
     */
    public void start() {
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // At most one config is requested; count receives how many matched.
        EGL14.eglChooseConfig(holder.display, attributes, 0, configs, 0, 1, count, 0);
        // The attribute list holds only its EGL_NONE terminator.
        eglSurface = EGL14.eglCreateWindowSurface(holder.display, configs[0], surface, new int[] {EGL14.EGL_NONE}, 0);
    }
}
