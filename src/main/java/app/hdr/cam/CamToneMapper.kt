/*
 * Builds a 33×33×33 colour lookup table by running every grid colour through a hue-dependent tone
 * and chroma mapping. configure reads the preferences and six control arrays, derives a white
 * point from colour temperature and tint, adapts the sRGB, DCI-P3 and BT.2020 spaces to it, sets
 * the output curve points and the hue wheels, then calls buildLut. buildLut sends each grid colour
 * to compressColor. compressColor converts it to CIELAB lightness, chroma and hue with jchFromRgb,
 * picks or blends a HueWheel through selectWheel and blendWheels, steps chroma down until the
 * colour passes the gamut test, and tone-maps either the lightness or the RGB channels. The
 * helpers share the temp, lch and tmpVector buffers, so each result must be read before the next
 * call.
 */
package app.hdr.cam

import android.graphics.ColorSpace
import app.hdr.setup.Preferences
import colormath.ColorMath
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import util.MathUtils

class CamToneMapper {

   /**
    * Grid indices 0..32 are divided by this, so the samples sit at 0, 1/32, ..., 1 and the last
    * one reaches exactly 1.
    */
   val gridSize = 32f
   /**
    * Inclusive range of 33 indices per axis; buildLut uses it for all three axes, which gives the
    * 33 × 33 × 33 entries the lut is sized for.
    */
   val gridRange = IntRange(0, 32)

   // 33 x 33 x 33 grid points, four floats each
   val lut = FloatArray(143748)

   // the fourth slot keeps 1 and becomes the alpha of every lut entry
   val temp = FloatArray(4) { 1f }

   // lightness, chroma and hue written by jchFromRgb
   val lch = FloatArray(3)

   /**
    * Set only by configure; buildLut, compressColor, compressChannel and blendWheels read it, so
    * calling them first throws UninitializedPropertyAccessException.
    */
   lateinit var prefs: Preferences

   val tmpVector = Vec3()

   /**
    * Returns the shared tmpVector, so each call overwrites the previous result. In compressColor,
    * cone and bt2020Rgb are the same object.
    */
   fun toTriple(floats: FloatArray): Vec3 {
      return tmpVector.also {
         it.r = floats[0]
         it.g = floats[1]
         it.b = floats[2]
      }
   }

   /**
    * Filled from configure's params[2] to params[7]; configure reads indices 0 to 5 for the six
    * hue wheels and index 6 for bwWheel, so each array needs at least seven entries.
    */
   lateinit var shadows: FloatArray
   lateinit var saturation: FloatArray
   lateinit var contrast: FloatArray
   lateinit var hue: FloatArray
   lateinit var highlights: FloatArray
   lateinit var luminosity: FloatArray

   /**
    * Converts CIELAB lightness, chroma and hue in degrees to RGB of the white-adapted sRGB space.
    * Hue and chroma give a and b, and the inverse Lab function gives XYZ relative to the white
    * 95.047, 100, 108.883, scaled to 0..1. adaptedSrgb.fromXyz then converts temp in place, and
    * the returned array is temp itself. For lightness 100 and chroma 0, all three f values are 1,
    * giving XYZ 0.95047, 1, 1.08883 before conversion.
    */
   fun jchToDisplayRgb(
         Jlight: Float,
         chroma: Float,
         hue: Float): FloatArray {

      val labA = cos(Math.toRadians(hue.toDouble())).toFloat() *
              chroma
      val labB = sin(Math.toRadians(hue.toDouble())).toFloat() *
              chroma

      // varA ends up as the X ratio and varB as the Z ratio; the a term adds to X and the b term
      // subtracts from Z.
      var varA = (Jlight + 16) / 116 + labA / 500
      var varB = (Jlight + 16) / 116 - labB / 200
      val varC = (Jlight + 16) / 116

      // Inverse of the Lab f function: cubes above the 0.008856 cut, otherwise undoes the linear
      // segment. For f = 0.5 the cube 0.125 is above the cut and is used.
      varA = if (varA.pow(3) > 0.008856f) varA.pow(3)
      else (varA - 16 / 116f) / 7.787f
      varB = if (varB.pow(3) > 0.008856f) varB.pow(3)
      else (varB - 16 / 116f) / 7.787f
      val varY = if (varC.pow(3) > 0.008856f) varC.pow(3)
      else (varC - 16 / 116f) / 7.787f
      temp[0] = 95.047f * varA / 100f
      temp[1] = 100f * varY / 100f
      temp[2] = 108.883f * varB / 100f
      // fromXyz writes the converted channels back into temp's first three slots, so temp[3] keeps
      // its 1.
      adaptedSrgb.fromXyz(temp)
      return temp
   }

   /**
    * Performs the same Lab to XYZ step, then converts to linear RGB on dciP3Primaries and raises
    * each channel to 0.3846154 (1 / 2.6). A negative channel becomes NaN under the fractional
    * power.
    */
   fun coneFromJch(
         Jlight: Float,
         chroma: Float,
         hue: Float): FloatArray {
      val labA = cos(Math.toRadians(hue.toDouble())).toFloat() *
              chroma
      val labB = sin(Math.toRadians(hue.toDouble())).toFloat() *
              chroma

      var varA = (Jlight + 16) / 116 + labA / 500
      var varB = (Jlight + 16) / 116 - labB / 200
      val varC = (Jlight + 16) / 116

      varA = if (varA.pow(3) > 0.008856f) varA.pow(3)
      else (varA - 16 / 116f) / 7.787f
      varB = if (varB.pow(3) > 0.008856f) varB.pow(3)
      else (varB - 16 / 116f) / 7.787f
      val varZ = if (varC.pow(3) > 0.008856f) varC.pow(3)
      else (varC - 16 / 116f) / 7.787f
      val varX = 95.047f * varA / 100f
      val varY = 100f * varZ / 100f
      val varZN = 108.883f * varB / 100f
      temp[0] = varX
      temp[1] = varY
      temp[2] = varZN

      // column-major 3x3 matrix times the XYZ vector
      val matrix = xyzToDciP3
      temp[0] = matrix[0] * varX + matrix[3] * varY + matrix[6] * varZN
      temp[1] = matrix[1] * varX + matrix[4] * varY + matrix[7] * varZN
      temp[2] = matrix[2] * varX + matrix[5] * varY + matrix[8] * varZN

      temp[0] = temp[0].pow(0.3846154f)
      temp[1] = temp[1].pow(0.3846154f)
      temp[2] = temp[2].pow(0.3846154f)

      return temp
   }

   /**
    * Reused buffer for blendWheels: slot 0 holds prefs, slots 1 and 2 the hues, and slots from 3
    * up the interpolated wheel values.
    */
   val mixParams = arrayOfNulls<Any>(11)

   val srgb = ColorSpace.get(ColorSpace.Named.SRGB)
   val bt2020 = ColorSpace.get(ColorSpace.Named.BT2020)
   val dciP3 = ColorSpace.get(ColorSpace.Named.DCI_P3)

   /**
    * These start as the plain spaces. configure replaces them with copies adapted to whitePoint by
    * CIECAT02.
    */
   var adaptedSrgb: ColorSpace = ColorSpace.get(ColorSpace.Named.SRGB)
   var adaptedBt2020: ColorSpace = ColorSpace.get(ColorSpace.Named.BT2020)
   private var adaptedDciP3: ColorSpace = ColorSpace.get(ColorSpace.Named.DCI_P3)

   /**
    * Chromaticity (x, y) pairs for red, green and blue, in that order.
    */
   val rec2020Primaries = floatArrayOf(
      0.708f, 0.292f,
      0.170f, 0.797f,
      0.131f, 0.046f
   )
   val dciP3Primaries = floatArrayOf(
      0.68f, 0.32f,
      0.265f, 0.69f,
      0.15f, 0.06f
   )

   /**
    * A copy, since configure overwrites its x and y and the shared illuminant array must stay
    * unchanged.
    */
   val whitePoint = ColorSpace.ILLUMINANT_D65.clone()

   init {
      ColorMath.inverse3x3(ColorMath.xyzMatrix(rec2020Primaries, whitePoint))
   }

   /**
    * XYZ to DCI-P3 matrix read by coneFromJch. It is built from the D65 copy at construction and
    * rebuilt by configure after whitePoint changes.
    */
   var xyzToDciP3: FloatArray =
      ColorMath.inverse3x3(ColorMath.xyzMatrix(dciP3Primaries, whitePoint))

   private val maxLuminance: Float = 10000f

   lateinit var firstWheel: HueWheel
   lateinit var secondWheel: HueWheel
   lateinit var thirdWheel: HueWheel
   lateinit var fourthWheel: HueWheel
   lateinit var fifthWheel: HueWheel
   lateinit var sixthWheel: HueWheel
   lateinit var bwWheel: HueWheel
   /**
    * One shared instance that blendWheels overwrites on every call, so a blended wheel holds its
    * values only until the next blend.
    */
   lateinit var mixedWheel: HueWheel

   /**
    * Tone-maps one encoded channel with the wheel's six power and factor pairs. Each of the first
    * three stages raises the running value to a power, clamps it to 0..1, and blends with weight
    * exp(factor × that value). The next three stages blend toward a power mix with weight
    * exp(factor × (intensity − 1)). sigmoidPow with lG then shapes the result, and the black lift
    * rescales it.
    */
   fun compressChannel(
      c: Float,
      wheel: HueWheel
   ): Float {

      val first = MathUtils.clamp(c.pow(wheel.firstPower), 0f, 1f)
      var intensity = MathUtils.lerp(first, c, exp(wheel.firstFactor * first))

      val second = MathUtils.clamp(intensity.pow(wheel.secondPower), 0f, 1f)
      intensity = MathUtils.lerp(second, intensity, exp(wheel.secondFactor * second))

      val third = MathUtils.clamp(intensity.pow(wheel.thirdPower), 0f, 1f)
      intensity = MathUtils.lerp(third, intensity, exp(wheel.thirdFactor * third))

      // two parts plain power, one part soft power
      var curved = (intensity.pow(wheel.fourthPower) * 2f +
              MathUtils.softPow(intensity, wheel.fourthPower)) / 3f
      // The weight exp(factor × intensity − factor) is exactly 1 at intensity 1 and exp(−factor)
      // at 0, so how far each stage pulls depends on the distance from the top.
      intensity = MathUtils.clamp(
         MathUtils.lerp(curved, intensity, exp(wheel.fourthFactor * intensity - wheel.fourthFactor)),
         0f, 1f)

      curved = (intensity.pow(wheel.fifthPower) * 2f +
              MathUtils.softPow(intensity, wheel.fifthPower)) / 3f
      intensity = MathUtils.clamp(
         MathUtils.lerp(curved, intensity, exp(wheel.fifthFactor * intensity - wheel.fifthFactor)),
         0f, 1f)

      curved = (intensity.pow(wheel.sixthPower) * 2f +
              MathUtils.softPow(intensity, wheel.sixthPower)) / 3f
      intensity =
         MathUtils.clamp(
            sigmoidPow(
               MathUtils.clamp(
                  MathUtils.lerp(curved, intensity, exp(wheel.sixthFactor * intensity - wheel.sixthFactor)),
                  0f, 1f),
               wheel.lG
            ),
            0f, 1f)

      // Because the last term is multiplied by 0, the result is (x − f) / (1 − f) with f = −0.1 ×
      // blackLift. blackLift 1 gives f = −0.1, so 0 maps to about 0.091 and 1 stays 1. A negative
      // blackLift instead pushes values below f to 0.
      val metricLuminance = prefs.blackLift
      val intensityFactor = -metricLuminance * 0.1f
      return intensity.run {
         val maxiScale = ((this - intensityFactor) / (1f - intensityFactor))
         val miniScale = ((this - 1f) / (intensityFactor - 1f))
         MathUtils.clamp((maxiScale * 1f + miniScale * 0f), 0f, 1f)
      }

   }

   /**
    * Middle and end points of the output curve in compressColor's HDR branch: rangeLow holds the
    * inputs and rangeHigh the outputs, and configure rewrites slots 1 and 2 of each.
    */
   val rangeLow = floatArrayOf(0f,  0.5f,  1f)
   val rangeHigh = floatArrayOf(0.062561095f,  0.5f,  0.9188661f)

   /**
    * Piecewise decode: below 0.08145 the linear segment divides by 4.5, and above it the 2.2 power
    * curve applies. 0.5 gives about 0.263 and 1 stays 1.
    */
   fun rec709EOTF(value: Float) =
      if (value < 0.08145f)
         value / 4.5f
      else
         ((value + 0.0993f) / 1.0993f)
            .pow(2.2f)

   /**
    * Fills lut with one RGBA entry per grid point. Red runs fastest, then green, then blue, with
    * strides of 4, 132 (33 × 4) and 4356 (33 × 132) floats. compressColor's temp is copied out
    * before the next point overwrites it.
    */
   fun buildLut(
         gridRange: IntRange) {
     for (k in gridRange) {
      for (j in gridRange) {
         for (i in gridRange) {

            // For i = 1, j = 2, k = 3 the entry starts at 3 × 4356 + 2 × 132 + 4 = 13336.
            val index = k * 4356 + (j * 132 + i * 4)


            val colors = compressColor(
                i / gridSize,
                j / gridSize,
                k / gridSize
            )

            lut[index] = colors[0]
            lut[index + 1] =colors[1]
            lut[index + 2] = colors[2]
            lut[index + 3] = colors[3]
         }
       }
      }
   }

   /**
    * Lagrange quadratic through (0, 0), (x1, y1) and (x3, y3), evaluated at colorX. x1 and x3 must
    * be nonzero and different, or a division by zero gives infinity or NaN. Through (0.5, 0.25)
    * and (1, 1) it reproduces x², so 0.5 gives 0.25.
    */
   fun quadraticInterp(
         colorX: Float, x1: Float,
         y1: Float, x3: Float,
         y3: Float): Float {
      val x0 = 0f
      val y0 = 0f

      val l1 = (colorX - x0) * (colorX - x3) / (x1 - x0) / (x1 - x3) * y1
      val l2 = (colorX - x0) * (colorX - x1) / (x3 - x0) / (x3 - x1) * y3
      val l3 = (colorX - x1) * (colorX - x3) / (x0 - x1) / (x0 - x3) * y0

      return l1 + l2 + l3
   }

   /**
    * This S-curve is symmetric about (0.5, 0.5), and 0, 0.5 and 1 stay fixed for any exponent. With exponent
    * 1.5, 0.25 goes to ≈ 0.177 and 0.75 to ≈ 0.823. With a non-integer exponent, input outside 0..1
    * gives NaN from a negative base.
    */
   fun sigmoidPow(x: Float, exponent: Float): Float {
      return if (x <= 0.5f)
         (2f * x).pow(exponent) / 2f
      else
         1f - ((1f - x) * 2f)
            .pow(exponent) / 2f
   }

   /**
    * Maps one grid colour, given as sRGB-encoded components in 0..1, to the RGBA result in temp.
    * When both useLab and hdr are set, chroma is fitted with the coneFromJch test and the BT.2020
    * channels are tone-mapped one by one. Otherwise lightness is tone-mapped and chroma is fitted
    * against the adapted sRGB output.
    */
   private fun compressColor(
         red: Float,
         green: Float,
         blue: Float): FloatArray {

      if (prefs.useLab && prefs.hdr) {

         jchFromRgb(
            red, green, blue
         )

         val Jlight = lch[0]
         var chroma = lch[1]
         val hue = lch[2]

         // Exact equality of the inputs, which holds along the grid's grey diagonal, selects
         // bwWheel; every other colour goes by hue.
         val selectedWheel =
            if (red == green && green == blue) bwWheel
            else selectWheel(hue)

         // Tries chroma 134, 129, ... down to 4; extent becomes the first value that passes the
         // cone test, or 0 if even 4 fails.
         var extent = 134f
         var cone: Vec3
         var mappedChroma: Float
         cone = toTriple(coneFromJch(Jlight, 134f, hue))
         if (red != green || green != blue) {
            while (cone.isOutOfGamut) {
               // If chroma reaches 5 or less with the color still out of gamut, extent becomes 0
               // and upperLimit becomes 5.
               if (!(extent > 5f)) {
                  extent = 0f
                  break
               }
               extent -= 5f
               cone = toTriple(coneFromJch(Jlight, extent, hue))
            }
            // upperLimit is one step above extent. If 129 fails and 124 passes, extent is 124 and
            // upperLimit is 129; if 134 already passes, upperLimit is 139.
            val upperLimit = extent + 5f

            // The clamped hl1 and hl2 are written back into the wheel, so later colours using the
            // same wheel see the clamped values.
            selectedWheel.hl1 = MathUtils.clamp(selectedWheel.hl1, 0.1f, 2f)
            val hueShift = MathUtils.clamp(selectedWheel.hl2, -1f, 1f)
            selectedWheel.hl2 = hueShift

            // A positive hl2 expands chroma toward upperLimit by raising chroma / upperLimit to 1
            // / (hl2 + 1). With hl2 = 1, chroma 25 and upperLimit 100, the expanded value is 0.5 ×
            // 100 = 50.
            if (hueShift > 0f) {
               val expanded = if (chroma < upperLimit) {
                  val range = upperLimit - 0f
                  ((chroma - 0f) / range).pow(1f / ((hueShift + 1) * 1f)) * range + 0f
               } else upperLimit
               // Quadratic weight in hue, clamped to 0..1; at hue 0 it is about 0.739.
               val hueWeight = MathUtils.clamp(
                  hue.pow(2) * 6.03865e-05f - 0.00688406f * hue + 0.73913f, 0f, 1f)
               // The lightness weight 0.191898 J − 0.00191898 J² − 2.17 is clamped to 0..1 and
               // multiplied by hueWeight. That product, squared, sets the blend between expanded
               // and the original chroma. At J = 20 the lightness weight is about 0.90.
               chroma = MathUtils.lerp(
                  expanded, chroma,
                  (MathUtils.clamp(0.191898f * Jlight + Jlight.pow(2) * -0.00191898f - 2.17f, 0f, 1f) *
                          hueWeight).pow(2))
            }

            // The second term is multiplied by 0, so this is chroma × hl1 clamped to
            // 0..upperLimit.
            val scaled = MathUtils.clamp(
               (chroma - 0f) / (upperLimit - 0f) * (selectedWheel.hl1 * upperLimit) +
                       (chroma - upperLimit) / (0f - upperLimit) * 0f,
               0f, upperLimit)
            // Curve through (0, 0), (knee, kneeTarget) and (top, top). With hl1 = 1 and hl2 = 0
            // the three points lie on y = x and chroma is unchanged; hl2 = 0.5 lifts the point at
            // 20 % of upperLimit by half.
            val knee = 0.2f * upperLimit
            val kneeTarget = (selectedWheel.hl2 + 1f) * knee
            val top = selectedWheel.hl1 * upperLimit
            mappedChroma = MathUtils.clamp(quadraticInterp(scaled, knee, kneeTarget, top, top), 0f, upperLimit)

            cone = toTriple(coneFromJch(Jlight, mappedChroma, hue))
            // Final fit in 0.5 steps; chroma may stop at 0.5 or below even if the cone test still
            // fails.
            while (cone.isOutOfGamut && mappedChroma > 0.5f) {
               mappedChroma -= 0.5f
               cone = toTriple(coneFromJch(Jlight, mappedChroma, hue))
            }
         } else {
            // Grey keeps zero chroma, so a and b below are 0.
            mappedChroma = 0f
         }

         val labA = cos(Math.toRadians(hue.toDouble())).toFloat() *
                 mappedChroma
         val labB = sin(Math.toRadians(hue.toDouble())).toFloat() *
                 mappedChroma

         // Inverts Lab to XYZ again with the fitted chroma, scaled by the same white as
         // coneFromJch.
         val varY = (Jlight + 16) / 116
         val varX = labA / 500 + varY
         val varZ = varY - labB / 200

         val y = if (varY.pow(3) > 0.008856f) varY.pow(3)
         else (varY - 16 / 116f) / 7.787f
         val x = if (varX.pow(3) > 0.008856f) varX.pow(3)
         else (varX - 16 / 116f) / 7.787f
         val z = if (varZ.pow(3) > 0.008856f) varZ.pow(3)
         else (varZ - 16 / 116f) / 7.787f

         temp[0] = x * 95.047f / 100f
         temp[1] = y * 100f / 100f
         temp[2] = z * 108.883f / 100f

         // Converts temp in place into RGB of the BT.2020 space adapted to whitePoint.
         adaptedBt2020.fromXyz(temp)

         val bt2020Rgb = toTriple(temp)

         // Each BT.2020 channel goes through the same wheel curve independently.
         var redChannel = compressChannel(bt2020Rgb.r, selectedWheel)
         var greenChannel = compressChannel(bt2020Rgb.g, selectedWheel)
         var blueChannel = compressChannel(bt2020Rgb.b, selectedWheel)

         // prefs.gamma is applied first and rec709EOTF decodes. quadraticInterp then maps through
         // (0, 0), (rangeLow[1], rangeHigh[1]) and (1, rangeHigh[2]). With brightness 1, configure
         // sets these to about (0.319, 0.1875) and (1, 1.149), and the clamp caps the top at 1.
         redChannel =
            redChannel
                    .run { rec709EOTF(ColorMath.applyGamma(prefs.gamma, this)) }
                    .run { quadraticInterp(this, rangeLow[1], rangeHigh[1], rangeLow[2], rangeHigh[2]) }
                    .run { MathUtils.clamp(this, 0f, 1f) }
         greenChannel =
            greenChannel
                    .run { rec709EOTF(ColorMath.applyGamma(prefs.gamma, this)) }
                    .run { quadraticInterp(this, rangeLow[1], rangeHigh[1], rangeLow[2], rangeHigh[2]) }
                    .run { MathUtils.clamp(this, 0f, 1f) }
         blueChannel =
            blueChannel
                    .run { rec709EOTF(ColorMath.applyGamma(prefs.gamma, this)) }
                    .run { quadraticInterp(this, rangeLow[1], rangeHigh[1], rangeLow[2], rangeHigh[2]) }
                    .run { MathUtils.clamp(this, 0f, 1f) }

         temp[0] = redChannel
         temp[1] = greenChannel
         temp[2] = blueChannel

      } else {

         // Lightness path: only L is tone-mapped, and chroma is then refitted at the new
         // lightness.
         jchFromRgb(
            red, green, blue
         )

         // Scaled to 0..1 for the power stages; the result is scaled back to 0..100 below.
         val Jlight = lch[0] / 100f
         val chroma = lch[1]
         val hue = lch[2]

         // No grey test here: grey inputs also go by their computed hue.
         val selectedWheel = selectWheel(hue)

         // Similar to compressChannel's first three stages, but each blend goes back to Jlight
         // rather than the running value, and first and second are not clamped.
         val first = Jlight.pow(selectedWheel.firstPower)
         val second = MathUtils.lerp(first, Jlight, exp(selectedWheel.firstFactor * first))
            .pow(selectedWheel.secondPower)
         val third = MathUtils.clamp(
            MathUtils.lerp(second, Jlight, exp(selectedWheel.secondFactor * second))
               .pow(selectedWheel.thirdPower),
            0f, 1f)
         var intensity = MathUtils.lerp(third, Jlight, exp(selectedWheel.thirdFactor * third))
         // The last three stages use the plain power only, without the mix used in
         // compressChannel.
         var curved = intensity.pow(selectedWheel.fourthPower)
         intensity = MathUtils.lerp(curved, intensity,
            exp(selectedWheel.fourthFactor * intensity - selectedWheel.fourthFactor))
         curved = intensity.pow(selectedWheel.fifthPower)
         intensity = MathUtils.lerp(curved, intensity,
            exp(selectedWheel.fifthFactor * intensity - selectedWheel.fifthFactor))
         curved = intensity.pow(selectedWheel.sixthPower)
         val lightness = MathUtils.clamp(
            sigmoidPow(
               MathUtils.clamp(
                  MathUtils.lerp(curved, intensity,
                     exp(selectedWheel.sixthFactor * intensity - selectedWheel.sixthFactor)),
                  0f, 1f) * 100f / 100f,
               selectedWheel.lG),
            0f, 1f) * 100f

         // largest chroma, in steps of 5, that the display gamut can show
         var extent = 132f
         // Tries chroma 132, 127, ... down to 2 against the adapted sRGB output; extent is the
         // first passing value, or 0 if 2 fails.
         var cone = toTriple(jchToDisplayRgb(lightness, 132f, hue))
         while (cone.isOutOfGamut) {
            if (!(extent > 5f)) {
               extent = 0f
               break
            }
            extent -= 5f
            cone = toTriple(jchToDisplayRgb(lightness, extent, hue))
         }

         // Chroma at or above the limit is simply clipped to extent.
         if (chroma >= extent) {
            cone = toTriple(jchToDisplayRgb(lightness, extent, hue))
         } else {
            // Below the limit, chroma is reshaped within 0..extent + 5, and the final value is
            // kept in upperLimit.
            var upperLimit = extent + 5f
            selectedWheel.hl1 = MathUtils.clamp(selectedWheel.hl1, 0.1f, 2f)
            val hueShift = MathUtils.clamp(selectedWheel.hl2, -1f, 1f)
            selectedWheel.hl2 = hueShift

            val target: Float
            if (hueShift > 0f) {
               val expanded = if (chroma < upperLimit) {
                  val range = upperLimit - 0f
                  ((chroma - 0f) / range).pow(1f / ((hueShift + 1) * 1f)) * range + 0f
               } else upperLimit
               val hueWeight = MathUtils.clamp(
                  hue.pow(2) * 6.03865e-05f - 0.00688406f * hue + 0.73913f, 0f, 1f)
               target = MathUtils.lerp(
                  expanded, chroma,
                  (MathUtils.clamp(0.191898f * lightness + lightness.pow(2) * -0.00191898f - 2.17f, 0f, 1f) *
                          hueWeight).pow(2))
            } else {
               // The clamp to 1..1 always yields 1, so the exponent below is 1 / (1 − hl2).
               val weight = MathUtils.clamp(quadraticInterp(lightness, 0.1f, 1f, 0.3f, 4f), 1f, 1f)
               // With hl2 in −1..0 this compresses chroma. hl2 = 0 leaves it unchanged, and hl2 =
               // −1 gives (1 − √(1 − c / range)) × range, so chroma 50 of range 100 becomes about
               // 29.3.
               target = if (chroma < upperLimit) {
                  val range = upperLimit - 0f
                  (1f - (1f - (chroma - 0f) / range).pow(1f / (2f - (hueShift + 1f) / weight))) * range + 0f
               } else upperLimit
            }

            // hl1 above 1 expands with power 1 / hl1, hl1 at or below 1 compresses with the
            // mirrored curve, and hl1 = 1 leaves target unchanged. With hl1 = 2, target 25 and
            // range 100, the result is 50. A target at or above upperLimit leaves upperLimit at
            // extent + 5.
            val strength = selectedWheel.hl1
            if (strength > 1f) {
               if (target < upperLimit) {
                  val range = upperLimit - 0f
                  upperLimit = ((target - 0f) / range).pow(1f / strength) * range + 0f
               }
            } else if (target < upperLimit) {
               val range = upperLimit - 0f
               upperLimit = (1f - (1f - (target - 0f) / range).pow(1 / (2f - strength))) * range + 0f
            }

            // Final fit in 0.5 steps, as in the HDR branch.
            cone = toTriple(jchToDisplayRgb(lightness, upperLimit, hue))
            while (cone.isOutOfGamut && upperLimit > 0.5f) {
               upperLimit -= 0.5f
               cone = toTriple(jchToDisplayRgb(lightness, upperLimit, hue))
            }
         }

         // Clamped before the fractional powers, which would give NaN for negative channels.
         val redEncoded = MathUtils.clamp(cone.r, 0f, 1f)
         val greenEncoded = MathUtils.clamp(cone.g, 0f, 1f)
         val blueEncoded = MathUtils.clamp(cone.b, 0f, 1f)

         // Undoes prefs.gamma, scales by brightness, clamps, then applies a 2.2 power; with gamma
         // 2.2 and brightness 1, a channel of 0.5 comes back as 0.5.
         val redChannel =
            MathUtils.clamp(redEncoded.pow(1f / prefs.gamma) * prefs.brightness, 0f, 1f)
               .pow(2.2f)
         val greenChannel =
            MathUtils.clamp(greenEncoded.pow(1f / prefs.gamma) * prefs.brightness, 0f, 1f)
               .pow(2.2f)
         val blueChannel =
            MathUtils.clamp(blueEncoded.pow(1f / prefs.gamma) * prefs.brightness, 0f, 1f)
               .pow(2.2f)

         temp[0] = redChannel
         temp[1] = greenChannel
         temp[2] = blueChannel
      }

      return temp
   }

   /**
    * Returns the wheel whose core range holds pos, or a blend of a wheel and the next one when pos
    * lies in that wheel's shoulder band. Wheels are checked in order and the first match wins. A
    * hue in no core range and no band falls through to a blend of sixthWheel into firstWheel.
    */
   fun selectWheel(pos: Float): HueWheel {
      var position = pos

      // Hues below the first wheel's toe are moved up by 360 so they meet the ranges at the top of
      // the circle; with a toe of 7, hue 2 is tested as 362.
      if (position < firstWheel.toe) {
         position += 360f
      }

      if (position in firstWheel.toe..firstWheel.shoulder) {
         return firstWheel
      } else if (position in secondWheel.toe..secondWheel.shoulder) {
         return secondWheel
      } else if (position in thirdWheel.toe..thirdWheel.shoulder) {
         return thirdWheel
      } else if (position in fourthWheel.toe..fourthWheel.shoulder) {
         return fourthWheel
      } else if (position in fifthWheel.toe..fifthWheel.shoulder) {
         return fifthWheel
      } else if (position in sixthWheel.toe..sixthWheel.shoulder) {
         return sixthWheel
      }

      // Band of the first wheel whose shoulder holds the hue; the fallback takes sixthWheel's band
      // even when the hue is outside it.
      var extremeLimit =
         if (position in firstWheel.shL2..firstWheel.shL0) {
            firstWheel.shL2 to firstWheel.shL0
         } else if (position in secondWheel.shL2..secondWheel.shL0) {
            secondWheel.shL2 to secondWheel.shL0
         } else if (position in thirdWheel.shL2..thirdWheel.shL0) {
            thirdWheel.shL2 to thirdWheel.shL0
         } else if (position in fourthWheel.shL2..fourthWheel.shL0) {
            fourthWheel.shL2 to fourthWheel.shL0
         } else if (position in fifthWheel.shL2..fifthWheel.shL0) {
            fifthWheel.shL2 to fifthWheel.shL0
         } else sixthWheel.shL2 to sixthWheel.shL0

      // inverseLerp over the band ends gives the fraction passed to blendWheels.
      extremeLimit.run {
         MathUtils.inverseLerp(this.first, this.second, position)
      }.run {
         return if (position in firstWheel.shL2..firstWheel.shL0) {
            blendWheels(
               firstWheel,
               secondWheel,
               this
            )
         } else if (position in secondWheel.shL2..secondWheel.shL0) {
            blendWheels(
               secondWheel,
               thirdWheel,
               this
            )
         } else if (position in thirdWheel.shL2..thirdWheel.shL0) {
            blendWheels(
               thirdWheel,
               fourthWheel,
               this
            )
         } else if (position in fourthWheel.shL2..fourthWheel.shL0) {
            blendWheels(
               fourthWheel,
               fifthWheel,
               this
            )
         } else if (position in fifthWheel.shL2..fifthWheel.shL0) {
            blendWheels(
               fifthWheel,
               sixthWheel,
               this
            )
         } else {
            blendWheels(
               sixthWheel,
               firstWheel,
               this
            )
         }
      }
   }

   /**
    * Fills the shared mixedWheel by interpolating two wheels' params at fraction, and returns it.
    * Slots 1 and 2 are set to 0, so the mixed wheel's start and end hue are both 0 and its toe and
    * shoulder lines come from the overlap alone.
    */
   fun blendWheels(
         aWheel: HueWheel,
         bWheel: HueWheel,
         fraction: Float
   ): HueWheel {


      mixParams[0] = prefs
      mixParams[1] = 0f
      mixParams[2] = 0f
      // Only indices present in mixParams and in both wheels are blended; each must hold a Float
      // or the cast throws ClassCastException.
      for (i in 3..mixParams.size.coerceAtMost(bWheel.params.size)
            .coerceAtMost(aWheel.params.size) - 1) {
         mixParams[i] = MathUtils.lerp(
              aWheel.params[i] as Float,
              bWheel.params[i] as Float,
              fraction
         )
      }

      mixedWheel.apply {

         prefs = mixParams[0] as Preferences?
         startHue = mixParams[1] as Float
         endHue = mixParams[2] as Float

         val wheelPrefs = prefs
         overlapHue = if (wheelPrefs != null) wheelPrefs.hueOverlap else 0f

         // Fixed points from 0.5 and −0.6, independent of the two wheels.
         saturationConduit =
            if (wheelPrefs != null) Preferences.shadowPoint(
               MathUtils.clamp(0.5f, -1f, 1f)
            ) else null
         saturationRestrain =
            if (prefs != null) Preferences.shadowPoint(
               MathUtils.clamp(-0.6f, -1f, 1f)
            ) else null

         // mixParams[3] is split across three controllers of at most ±0.4 each. The first gets the
         // value clamped to ±0.4, the second the part between 0.4 and 0.8 in size, and the third
         // the part beyond 0.8 up to 1.2. So 1.0 splits into 0.4, 0.4 and 0.2, and 0.6 into 0.4,
         // 0.2 and 0. Beyond ±1.2 only the first part remains.
         controllerFirst =
            if (prefs != null) Preferences.shadowPoint(MathUtils.clamp(
               (mixParams[3] as Float),
               -0.4f,
               0.4f
            )) else null
         controllerTwo =
            if (prefs != null) Preferences.shadowPoint(MathUtils.clamp(
               if (mixParams[3] as Float in -1.2f..-0.8f)
                  -0.4f else if (mixParams[3] as Float in -0.8f..-0.4f)
                  (mixParams[3] as Float) + 0.4f else if (mixParams[3] as Float in 0.4f..0.8f)
                  (mixParams[3] as Float) - 0.4f else if (mixParams[3] as Float in (0.8f..1.2f))
                  0.4f else 0f,
               -0.4f,
               0.4f
            )) else null
         controllerThird =
            if (prefs != null) Preferences.shadowPoint(MathUtils.clamp(
               if (mixParams[3] as Float in -1.2f..-0.8f)
                  (mixParams[3] as Float) + 0.8f else if (mixParams[3] as Float in 0.8f..1.2f)
                  (mixParams[3] as Float) - 0.8f else 0f,
               -0.4f,
               0.4f
            )) else null
         // mixParams[4] is split the same way, with each part scaled by 2.2 and clamped to ±0.88
         // (0.4 × 2.2); 1.0 gives 0.88, 0.88 and 0.44.
         controllerFour =
            if (prefs != null) Preferences.highlightPoint(MathUtils.clamp(
               (mixParams[4] as Float) * 2.2f,
               -0.88f,
               0.88f
            )) else null
         controllerFive =
            if (prefs != null) Preferences.highlightPoint(MathUtils.clamp(
               (if (mixParams[4] as Float in -1.2f..-0.8f)
                  -0.4f else if (mixParams[4] as Float in -0.8f..-0.4f)
                  (mixParams[4] as Float) + 0.4f else if (mixParams[4] as Float in 0.4f..0.8f)
                  (mixParams[4] as Float) - 0.4f else if (mixParams[4] as Float in 0.8f..1.2f)
                  0.4f else 0f) * 2.2f
            , -0.88f, 0.88f)) else null
         controllerSix =
             if (prefs != null) Preferences.highlightPoint(MathUtils.clamp(
                 (if (mixParams[4] as Float in -1.2f..-0.8f)
                     (mixParams[4] as Float) + 0.8f else if (mixParams[4] as Float in 0.8f..1.2f)
                     (mixParams[4] as Float) - 0.8f else 0f) * 2.2f,
                 -0.88f,
                 0.88f
           )) else null

         // Element 0 of each controller point becomes a stage's power and element 1 its factor, in
         // the order compressChannel and compressColor apply them.
         firstPower = controllerFirst?.get(0) as Float
         firstFactor = controllerFirst?.get(1) as Float
         secondPower = controllerTwo?.get(0) as Float
         secondFactor = controllerTwo?.get(1) as Float
         thirdPower = controllerThird?.get(0) as Float
         thirdFactor = controllerThird?.get(1) as Float

         // read only to require that both points are set
         saturationConduit?.get(0) as Float
         saturationConduit?.get(1) as Float
         saturationRestrain?.get(0) as Float
         saturationRestrain?.get(1) as Float

         fourthPower = controllerFour?.get(0) as Float
         fourthFactor = controllerFour?.get(1) as Float
         fifthPower = controllerFive?.get(0) as Float
         fifthFactor = controllerFive?.get(1) as Float
         sixthPower = controllerSix?.get(0) as Float
         sixthFactor = controllerSix?.get(1) as Float

         // Only lG is clamped here, to 0.7..1.5; hl1 and hl2 are clamped later in compressColor.
         lG = MathUtils.clamp(
              mixParams[5] as Float,
              0.7f, 1.5f
         )
          hl1 = mixParams[6] as Float
          hl2 = mixParams[7] as Float

          // Toe and shoulder sit 3 degrees inside the overlap. With start 60, end 120 and overlap
          // 10, the core range is 67..113 and the shoulder band is 107..133.
          hL = 3f
          val toeHue = startHue + overlapHue - hL
          val shoulderHue = endHue - overlapHue + hL

          toeAndShoulderHues = toeHue..shoulderHue

          toe = toeAndShoulderHues.start

          val lowerLine = endHue - overlapHue - hL
          shoulderLines = lowerLine..(endHue + overlapHue + hL)

          shL2 = shoulderLines.start
          shL0 = shoulderLines.endInclusive
      }

      return mixedWheel
   }

   /**
    * Converts sRGB-encoded components to CIELAB lightness, chroma and hue in degrees, and stores
    * them in lch. It uses the sRGB decode, the sRGB-to-XYZ matrix and the white 95.047, 100,
    * 108.883; white input gives lightness 100.
    */
   fun jchFromRgb(
         r: Float,
         g: Float,
         b: Float) {
      var var_R = r
      var var_G = g
      var var_B = b

      // Standard sRGB decode: linear below 0.04045 and power 2.4 above; 0.5 decodes to about
      // 0.214.
      if ( var_R > 0.04045f ) var_R = ( ( var_R + 0.055f ) / 1.055f )
         .pow(2.4f)
      else var_R /= 12.92f
      if ( var_G > 0.04045f ) var_G = ( ( var_G + 0.055f ) / 1.055f )
         .pow(2.4f)
      else var_G /= 12.92f
      if ( var_B > 0.04045f ) var_B = ( ( var_B + 0.055f ) / 1.055f )
         .pow(2.4f)
      else var_B /= 12.92f

      var_R *= 100
      var_G *= 100
      var_B *= 100

      // The X and Z rows sum to slightly more than their white values, so grey input ends with a
      // small nonzero a and b rather than exactly 0.
      var X: Float =
         0.4124f * var_R + 0.3576f * var_G + 0.1805f * var_B
      var Y: Float =
         0.2126f * var_R + 0.7152f * var_G + 0.0722f * var_B
      var Z: Float =
         0.0193f * var_R + 0.1192f * var_G + 0.9505f * var_B

      X /= 95.047f
      Y /= 100f
      Z /= 108.883f

      // Lab f: cube root above 0.008856 and a linear segment below, so the two pieces meet near
      // that point.
      X = if (X > 0.008856f) X
         .pow(0.3333333f) else 7.787f * X + 16 / 116f
      Y = if (Y > 0.008856f) Y
         .pow(0.3333333f) else 7.787f * Y + 16 / 116f
      Z = if (Z > 0.008856f) Z
         .pow(0.3333333f) else 7.787f * Z + 16 / 116f

      // Lightness is 116 fy − 16; chroma is the length of (a, b) with a = 500 (fx − fy) and b =
      // 200 (fy − fz).
      val Jlight = 116f * Y - 16
      val chroma =
         sqrt(
            (500 * (X - Y)).pow(2) +
                    (200 * (Y - Z))
                       .pow(2)
         )
      var hue =
         atan2(
            (200 * (Y - Z)).toDouble(),
            (500 * (X - Y)).toDouble()
         ).toFloat()

      // atan2 returns −π..π. Positive angles become 0..180 degrees and the rest become 180..360.
      // An angle of exactly 0 maps to 360, never 0; a = 0, b = 1 gives 90, and a = 1, b = −1 gives
      // 315.
      if (hue > 0f) {
         hue = (hue / PI.toFloat() * 180f)
      } else {
         hue =
            (360f - abs(hue) / PI.toFloat() * 180f)
      }

      lch[0] = Jlight
      lch[1] = chroma
      lch[2] = hue
   }

   /**
    * Reads prefs from params[1] and the control arrays, derives the white point and output curve,
    * builds all wheels, sets the LUT sampling scale in prefs, and builds the lut last.
    */
   fun configure(params: Array<Any?>) {

      params[0] as Int
      prefs = params[1] as Preferences
      val temperature = prefs.colorTemperature

      // CIE daylight-locus polynomial for x, with one coefficient set for 7000..25000 K and the
      // other for every other temperature; 6504 gives x about 0.3127.
      val coordinateColorTemp = if (temperature in 7000..25000) {
         val kelvin = temperature.toFloat()
         var principle = 10f.pow(6) * 1.9018f / kelvin / kelvin +
                 10f.pow(9) * -2.0064f / kelvin / kelvin / kelvin
         principle = 10f.pow(3) * 0.24748f / kelvin + principle
         principle + 0.23704f
      } else {
         val kelvin = temperature.toFloat()
         var principle = 10f.pow(6) * 2.9678f / kelvin / kelvin +
                 10f.pow(9) * -4.607f / kelvin / kelvin / kelvin
         principle = 10f.pow(3) * 0.09911f / kelvin + principle
         principle + 0.244063f
      }

      // Daylight-locus y from x: 2.87x − 3x² − 0.275; x of 0.3127 gives y of about 0.3291.
      var yColorTemp = (2.87f * coordinateColorTemp)
      yColorTemp -= (3f * coordinateColorTemp * coordinateColorTemp)
      yColorTemp -= 0.275f

      val tintPrinciple = prefs.tint

      // Tint moves the white +2 in x for every -3 in y, per 60 units: tint 0.3 gives x + 0.01 and
      // y - 0.015. The white must be set before the adapt calls and the xyzToDciP3 rebuild,
      // which read it.
      whitePoint[0] = coordinateColorTemp + 2f*tintPrinciple/60f
      whitePoint[1] = yColorTemp - 3f*tintPrinciple/60f

      // Each space is adapted from its own white to whitePoint with CIECAT02, and the result
      // replaces the previous adapted space.
      adaptedSrgb = ColorSpace
         .adapt(
            srgb,
            whitePoint,
            ColorSpace.Adaptation.CIECAT02
         )

      adaptedDciP3 = ColorSpace
         .adapt(
            dciP3,
            whitePoint,
            ColorSpace.Adaptation.CIECAT02
         )

      adaptedBt2020 = ColorSpace
         .adapt(
            bt2020,
            whitePoint,
            ColorSpace.Adaptation.CIECAT02
         )

      ColorMath.inverse3x3(ColorMath.xyzMatrix(rec2020Primaries, whitePoint))

      // Rebuilt from the new white so that coneFromJch's test follows the temperature and tint.
      xyzToDciP3 = ColorMath.inverse3x3(
         ColorMath.xyzMatrix(dciP3Primaries, whitePoint))

      // With hdr, rangeLow[1] becomes 0.18^(2/3), about 0.319; otherwise it is 0.18.
      val exposure =
         if (prefs.hdr) 0.6666667f else 1f

      rangeLow[1] = 0.18f.pow(exposure)
      rangeLow[2] = 1f

      val brightness = prefs.brightness
      // With brightness 1, rangeHigh[2] = 0.1 × 12.5 × 940 / 1023, about 1.149, and rangeHigh[1] =
      // 0.1875 with hdr or 0.15 without. Both scale linearly with brightness.
      rangeHigh[2] = 1000f * brightness / maxLuminance * 12.5f * 940 / 1023f
      rangeHigh[1] =
         (if (prefs.hdr) 150f else 120f) * brightness / maxLuminance * 12.5f

      // Unless customMidGray is set, hdr makes midGrayExponent follow the exposure exponent.
      if (prefs.hdr && !prefs.customMidGray) {
         prefs.midGrayExponent = exposure
      }

      // Expected layout: [0] Int, [1] Preferences, then the shadows, saturation, contrast, hue,
      // highlights and luminosity arrays; a wrong type throws ClassCastException.
      shadows = params[2] as FloatArray
      saturation = params[3] as FloatArray
      contrast = params[4] as FloatArray
      hue = params[5] as FloatArray
      highlights = params[6] as FloatArray
      luminosity = params[7] as FloatArray

      // Each wheel gets prefs, its start and end hue, then entries of shadows, highlights,
      // contrast, saturation, hue and luminosity in that order. The sectors cover 0–60, 60–120,
      // 120–180, 180–250, 250–320 and 320–360 degrees.
      firstWheel = HueWheel(arrayOf<Any?>(
          prefs, 0f, 60f,
          shadows[0], highlights[0], contrast[0], saturation[0],
          hue[0], luminosity[0]
      ))
      secondWheel = HueWheel(arrayOf<Any?>(
          prefs, 60f, 120f,
          shadows[1], highlights[1], contrast[1],
          saturation[1], hue[1], luminosity[1]
      ))
      thirdWheel = HueWheel(arrayOf<Any?>(
          prefs, 120f, 180f,
          shadows[2], highlights[2], contrast[2],
          saturation[2], hue[2], luminosity[2]
      ))
      fourthWheel = HueWheel(arrayOf<Any?>(
          prefs, 180f, 250f,
          shadows[3], highlights[3], contrast[3],
          saturation[3], hue[3], luminosity[3]
      ))
      fifthWheel = HueWheel(arrayOf<Any?>(
          prefs, 250f, 320f,
          shadows[4], highlights[4], contrast[4],
          saturation[4], hue[4], luminosity[4]
      ))
      sixthWheel = HueWheel(arrayOf<Any?>(
          prefs, 320f, 360f,
          shadows[5], highlights[5], contrast[5],
          saturation[5], hue[5], luminosity[5]
      ))
      // Grey wheel with start and end 0, reached only through compressColor's equality test.
      bwWheel = HueWheel(arrayOf<Any?>(
          prefs, 0f, 0f,
          shadows[6], highlights[6], contrast[6],
          saturation[6], hue[6], luminosity[6]
      ))
      // Starts with the sixth sector's values; blendWheels overwrites them before the wheel is
      // ever returned.
      mixedWheel = HueWheel(arrayOf<Any?>(
            prefs, 320f, 360f,
            shadows[5], highlights[5], contrast[5],
            saturation[5], hue[5], luminosity[5]
      ))

      prefs.apply {
         // lutScale 32/33 and lutOffset 0.5/33 map 0 to 0.5/33 and 1 to 32.5/33, the centres of
         // the first and last of 33 equal cells.
         val sideSize = (gridSize + 1)
         lutScale = gridSize / sideSize
         lutOffset = 0.5f / sideSize
      }

      // Runs last, after prefs, the white point, the ranges and the wheels are all set.
      buildLut(gridRange)
   }
}
