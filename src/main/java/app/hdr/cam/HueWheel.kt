/*
 * Turns one sector's raw params into ready curve numbers at construction. The shadow and highlight
 * values are split into three 0.4 stages, and Preferences maps each stage to a power and
 * weight-factor pair. The hue range is narrowed or widened by the overlap into the toe, shoulder
 * and shoulder-line bounds. All fields are computed once from params and prefs, so later changes
 * to params are not seen.
 */
package app.hdr.cam

import app.hdr.setup.Preferences
import util.MathUtils

/**
 * The curve and chroma settings of one hue sector, built from params = [prefs, startHue, endHue,
 * shadows, highlights, contrast, saturation, hue, luminosity]. It sets the same fields from its
 * params as CamToneMapper.blendWheels sets on mixedWheel, and also shoulder, the end of the core
 * range that selectWheel tests.
 */
class HueWheel(val params: Array<Any?>) {

   /**
    * A null prefs leaves every controller array null, and the !! reads below then throw a
    * NullPointerException, so prefs must be given.
    */
   var prefs = params[0] as Preferences?
   var startHue = params[1] as Float
   var endHue = params[2] as Float
   /**
    * Without prefs the overlap is 0; with default Preferences it is 10.
    */
   var overlapHue = prefs?.hueOverlap ?: 0f

   /**
    * These stages do not depend on params. shadowPoint(0.5) gives power 0.5 and shadowPoint(-0.6)
    * gives power 1.6, both with factor -3.
    */
   var saturationConduit: FloatArray? = prefs?.let { Preferences.shadowPoint(0.5f) }
   var saturationRestrain: FloatArray? = prefs?.let { Preferences.shadowPoint(-0.6f) }

   // Shadows feed shadowPoint in three parts, highlights feed highlightPoint in the same three
   // parts scaled by 2.2 (±0.4 becomes ±0.88).
   var controllerFirst: FloatArray? = prefs?.let { Preferences.shadowPoint(part(params[3] as Float, 0)) }
   /**
    * A shadows value of 0.6 splits into 0.4, 0.2 and 0, which give powers 0.6, 0.8 and 1. The last
    * stage is neutral.
    */
   var controllerTwo: FloatArray? = prefs?.let { Preferences.shadowPoint(part(params[3] as Float, 1)) }
   var controllerThird: FloatArray? = prefs?.let { Preferences.shadowPoint(part(params[3] as Float, 2)) }
   var controllerFour: FloatArray? = prefs?.let { Preferences.highlightPoint(part(params[4] as Float, 0) * 2.2f) }
   /**
    * A highlights value of 0.6 splits the same way and becomes 0.88, 0.44 and 0 after scaling.
    * highlightPoint then gives powers 0.56, 0.78 and 1, each with factor 2.
    */
   var controllerFive: FloatArray? = prefs?.let { Preferences.highlightPoint(part(params[4] as Float, 1) * 2.2f) }
   var controllerSix: FloatArray? = prefs?.let { Preferences.highlightPoint(part(params[4] as Float, 2) * 2.2f) }

   /**
    * Each pair is unpacked into a power (index 0) and a weight factor (index 1).
    */
   var firstPower = controllerFirst!![0]
   var firstFactor = controllerFirst!![1]
   var secondPower = controllerTwo!![0]
   var secondFactor = controllerTwo!![1]
   var thirdPower = controllerThird!![0]
   var thirdFactor = controllerThird!![1]
   var fourthPower = controllerFour!![0]
   var fourthFactor = controllerFour!![1]
   var fifthPower = controllerFive!![0]
   var fifthFactor = controllerFive!![1]
   var sixthPower = controllerSix!![0]
   var sixthFactor = controllerSix!![1]

   // the sigmoidPow exponent
   var lG = MathUtils.clamp(params[5] as Float, 0.7f, 1.5f)
   /**
    * The saturation and hue params are taken unclamped, unlike lG.
    */
   var hl1 = params[6] as Float
   var hl2 = params[7] as Float

   var hL = 3f
   /**
    * This is the sector's inner core. startHue 0, endHue 60 and overlap 10 give toe 7 and shoulder
    * 53: the overlap pulls both ends in, and hL (3) pushes them back out.
    */
   var toeAndShoulderHues = (startHue + overlapHue - hL)..(endHue - overlapHue + hL)
   var toe = toeAndShoulderHues.start
   var shoulder = toeAndShoulderHues.endInclusive
   /**
    * This is the band around the sector's end. The same values give shL2 47 and shL0 73.
    */
   var shoulderLines = (endHue - overlapHue - hL)..(endHue + overlapHue + hL)
   var shL2 = shoulderLines.start
   var shL0 = shoulderLines.endInclusive

   /**
    * Splits v in 0.4 steps as blendWheels does: part 0 is v clamped to ±0.4, part 1 the next 0.4
    * and part 2 the rest up to ±1.2, so 0.6 gives 0.4, 0.2 and 0.
    */
   private fun part(v: Float, index: Int): Float = when (index) {
      0 -> MathUtils.clamp(v, -0.4f, 0.4f)
      // Where two ranges meet, both branches agree: -0.8 gives -0.4 either way. For v = 1.0, part
      // 1 is 0.4 and part 2 is 0.2, so the three parts sum back to 1.0.
      1 -> when (v) {
         in -1.2f..-0.8f -> -0.4f
         in -0.8f..-0.4f -> v + 0.4f
         in 0.4f..0.8f -> v - 0.4f
         in 0.8f..1.2f -> 0.4f
         else -> 0f
      }
      else -> when (v) {
         in -1.2f..-0.8f -> v + 0.8f
         in 0.8f..1.2f -> v - 0.8f
         else -> 0f
      }
   }
}
