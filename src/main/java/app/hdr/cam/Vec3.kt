/*
 * A mutable RGB triple that a search can fill and test repeatedly without allocating; the range
 * 0..1 is inclusive at both ends.
 */
package app.hdr.cam

/**
 * One RGB triple, the scratch value that CamToneMapper's gamut searches test.
 */
class Vec3 {
   var r = 0f
   var g = 0f
   var b = 0f

   // A channel below 0, above 1 or NaN (a negative base under a fractional power) is out.
   val isOutOfGamut: Boolean
      get() = !(r in 0f..1f && g in 0f..1f && b in 0f..1f)
}
