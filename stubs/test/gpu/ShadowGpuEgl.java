// Stand-in for the device's GPU driver under Robolectric: EGL reports the extension list that
// the HDR probe reads (by default a GPU with the four HDR extensions; a test may change it).
package gpu;

import android.opengl.EGL14;
import android.opengl.EGLDisplay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

@Implements(EGL14.class)
public class ShadowGpuEgl extends ShadowEGL14 {
    public static final String HDR_EXTENSIONS = "EGL_KHR_gl_colorspace EGL_EXT_gl_colorspace_display_p3 "
            + "EGL_EXT_gl_colorspace_bt2020_linear EGL_EXT_surface_SMPTE2086_metadata";

    public static String extensions = HDR_EXTENSIONS;

    @Implementation
    protected static String eglQueryString(EGLDisplay display, int name) {
        // Display is ignored, and any other name, even EGL_VENDOR, gives "1.4", unlike real EGL.
        return name == EGL14.EGL_EXTENSIONS ? extensions : "1.4";
    }
}
