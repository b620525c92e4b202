/*
 * Builds an RGB to XYZ matrix from chromaticities by using inverse3x3 to solve for how much of
 * each primary makes the white. It also offers a standalone power step for the LUT. All matrices
 * are nine floats in the same column-major order, so indices mean the same thing across the
 * methods.
 */
package colormath;

/**
 * 3x3 colour matrices, stored column-major (m[0..2] is the first column), and the gamma step of
 * the colour LUT.
 */
public final class ColorMath
{
	private ColorMath()
	{
	}

	/**
	 * The RGB to XYZ matrix of the primaries (red, green, blue as x, y pairs) and white point
	 * (x, y), scaled so that RGB (1, 1, 1) gives the white with Y = 1.
	 */
	public static float[] xyzMatrix(float[] primaries, float[] whitePoint)
	{
		float[] p = new float[9];
		for (int i = 0; i < 3; i++)
		{
			float x = primaries[i * 2];
			float y = primaries[i * 2 + 1];
			// Column i is primary i's XYZ at Y = 1: x / y, 1, (1 - x - y) / y.
			p[i * 3] = x / y;
			p[i * 3 + 1] = 1.0F;
			p[i * 3 + 2] = (1.0F - x - y) / y;
		}
		float wx = whitePoint[0];
		float wy = whitePoint[1];
		float[] inv = inverse3x3(p);
		// The white point in XYZ, also at Y = 1.
		float[] white = { wx / wy, 1.0F, (1.0F - wx - wy) / wy };
		float[] m = new float[9];
		for (int c = 0; c < 3; c++)
		{
			// the share of primary c in the white
			float s = inv[c] * white[0] + inv[3 + c] * white[1] + inv[6 + c] * white[2];
			// inv is column-major, so inv[c], inv[3 + c] and inv[6 + c] above form its row c.
			// Scaling column c by s makes the three columns sum to the white, so RGB (1, 1, 1)
			// maps onto it.
			m[c * 3] = p[c * 3] * s;
			m[c * 3 + 1] = p[c * 3 + 1] * s;
			m[c * 3 + 2] = p[c * 3 + 2] * s;
		}
		return m;
	}

	public static float[] inverse3x3(float[] m)
	{
		// The entries are named by row: a, b and c form the first row, read from indices 0, 3 and
		// 6.
		float a = m[0], b = m[3], c = m[6];
		float d = m[1], e = m[4], f = m[7];
		float g = m[2], h = m[5], i = m[8];
		// ca, cb and cc are the cofactors of the first row, and det expands along that row.
		float ca = e * i - f * h;
		float cb = f * g - d * i;
		float cc = d * h - e * g;
		float det = a * ca + b * cb + c * cc;
		float[] r = new float[9];
		// Each entry is a cofactor over det, written transposed so the result is column-major too.
		// A singular matrix gives det 0 and Infinity or NaN entries, not an exception.
		r[0] = ca / det;
		r[1] = cb / det;
		r[2] = cc / det;
		r[3] = (c * h - b * i) / det;
		r[4] = (a * i - c * g) / det;
		r[5] = (b * g - a * h) / det;
		r[6] = (b * f - c * e) / det;
		r[7] = (c * d - a * f) / det;
		r[8] = (a * e - b * d) / det;
		return r;
	}

	/**
	 * The gamma step the SDR path applies, value^(1 / gamma) and then ^2.2, as one power: gamma
	 * 2.2 returns value unchanged, and a larger gamma brightens.
	 */
	public static float applyGamma(float gamma, float value)
	{
		// The two powers collapse into the single exponent 2.2 / gamma. Gamma 2.4 gives an
		// exponent of about 0.917, so 0.5 becomes about 0.53.
		return (float) Math.pow(value, 2.2F / gamma);
	}
}
