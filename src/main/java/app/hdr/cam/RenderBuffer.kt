/*
 * Keeps one direct float buffer that holds the latest LUT. The three per-sector arrays are public
 * and written in place by other code, and nothing is rebuilt until rebuild is called. rebuild
 * copies the HdrState values into its private Preferences, has CamToneMapper compute the LUT,
 * copies the LUT into activeBuffer and bumps bufferState.version, so a reader can compare versions
 * to learn when to upload again.
 */
package app.hdr.cam

import app.hdr.setup.HdrState
import app.hdr.setup.Preferences
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Joins the colour LUT to the app: the sliders write the per-sector arrays (index 0-5 the hue
 * sectors, 6 the neutral wheel), rebuild runs CamToneMapper with them and prefs, filled from the
 * settings, and activeBuffer holds the 33 x 33 x 33 RGBA result for FrameRenderer.createTexture.
 */
class RenderBuffer(val settings: HdrState) {

   // CamToneMapper's shadows: gamma slider position / 10 or / 1000, 0 neutral
   @JvmField
   var gammas = FloatArray(7)

   // CamToneMapper's saturation (chroma scale): position / 75 + base, 1 neutral
   @JvmField
   var saturations = FloatArray(7) { 1f }

   // CamToneMapper's hue (chroma shaping, -1..1): position / 75, 0 neutral
   @JvmField
   var tones = FloatArray(7)

   /**
    * One mapper is reused for every rebuild, and its lut array is copied out each time, not handed
    * over.
    */
   private val mapper = CamToneMapper()

   // the LUT's own settings; its gamma stays 2.2, apart from the output gamma in settings
   private val prefs = Preferences()

   /**
    * The size is four bytes per float of the LUT, with direct memory in native byte order as GL
    * texture uploads expect. 33 x 33 x 33 entries of four floats come to 143,748 floats, or
    * 574,992 bytes.
    */
   @JvmField
   val activeBuffer: FloatBuffer = ByteBuffer.allocateDirect(mapper.lut.size * 4)
      .order(ByteOrder.nativeOrder())
      .asFloatBuffer()

   // version counts the rebuilds written into activeBuffer
   class BufferState {
      @JvmField
      var version = 0
   }

   @JvmField
   val bufferState = BufferState()

   init {
      // Building once at construction means activeBuffer holds a complete LUT before any slider is
      // touched.
      rebuild()
   }

   /**
    * Builds the LUT from the settings and the three arrays; contrast (1), highlights and
    * luminosity (0) stay neutral.
    */
   fun rebuild() {
      prefs.brightness = settings.peakBrightness
      prefs.hdr = settings.hdrEnabled
      prefs.colorTemperature = settings.kelvin
      prefs.tint = settings.tint
      prefs.blackLift = settings.blackLift
      prefs.useLab = settings.useLab
      // The neutral arrays are new on every call, so nothing outside can change them between
      // rebuilds.
      mapper.configure(arrayOf(
         33, prefs,
         gammas, saturations, FloatArray(7) { 1f }, tones, FloatArray(7), FloatArray(7)
      ))
      // put writes from the current position. The first rewind puts the LUT at index 0, and the
      // second leaves the position at 0 for readers.
      activeBuffer.rewind()
      activeBuffer.put(mapper.lut)
      activeBuffer.rewind()
      // The version rises only after the copy is complete.
      bufferState.version++
   }
}
