/*
 * Stateless float helpers: clamping, straight and curved interpolation, an exponential sweep
 * between two values, a bare state check and number formatting that always uses a dot as decimal
 * separator.
 */
package util;

import java.util.Locale;

/**
 * Small numeric and formatting helpers shared by the controls, the setup tasks and the colour LUT.
 */
public final class MathUtils
{
	private MathUtils()
	{
	}

	public static float clamp(float v, float lo, float hi)
	{
		// When lo exceeds hi the result is always lo, because the inner min never returns more
		// than hi.
		return Math.max(lo, Math.min(hi, v));
	}

	/**
	 * Linear interpolation: t = 0 gives a and t = 1 gives b.
	 */
	public static float lerp(float a, float b, float t)
	{
		return a + (b - a) * t;
	}

	/**
	 * The mirror of x^p about the diagonal's other end, 1 - (1 - x)^(1 / p): it bends the same way
	 * as x^p (p below 1 raises, above 1 lowers) but mostly in the upper part. p = 1 returns x.
	 */
	public static float softPow(float x, float p)
	{
		// For positive p the ends stay put: x = 0 gives 0 and x = 1 gives 1; x = 0.5 with p = 2
		// gives 1 - 0.5^0.5 = 0.293.
		return 1.0F - (float) Math.pow(1.0F - x, 1.0F / p);
	}

	/**
	 * The t at which lerp(a, b, t) gives v.
	 */
	public static float inverseLerp(float a, float b, float v)
	{
		// When a equals b this divides by zero, which for floats gives an infinity or NaN rather
		// than an exception.
		return (v - a) / (b - a);
	}

	public static void checkState(boolean state)
	{
		// Throws with no message, so the stack trace is the only clue to which check failed.
		if (!state)
			throw new IllegalStateException();
	}

	public static String formatInt(int decimals, float v)
	{
		// Passes decimals through unchanged, so any decimals above zero still print a fraction.
		return formatDecimals(decimals, v);
	}

	/**
	 * Rounded to a whole number: 799.99994 gives "800".
	 */
	public static String formatWhole(float v)
	{
		return formatDecimals(0, v);
	}

	/**
	 * Fixed decimals with a dot: formatDecimals(2, 1.0F) gives "1.00".
	 */
	public static String formatDecimals(int decimals, float v)
	{
		// Locale.US keeps the dot whatever the device locale, so labels and parsed text match.
		return String.format(Locale.US, "%." + decimals + "f", v);
	}

	/**
	 * Moves a toward b by the fraction t, as lerp.
	 */
	public static float blend(float a, float b, float t)
	{
		return lerp(a, b, t);
	}

	/**
	 * Exponential sweep from curveStart at segmentStart to curveEnd at segmentStart +
	 * segmentLength: (0, 3000, 0.1, 10) gives 1.0 at 1500.
	 */
	public static float mapBrightness(float segmentStart, float segmentLength, double curveStart, double curveEnd, float progress)
	{
		// At progress = segmentStart the exponent is 0 and the result is curveStart; curveEnd /
		// curveStart must be positive, or a fractional exponent makes pow return NaN.
		return (float) (curveStart * Math.pow(curveEnd / curveStart, (progress - segmentStart) / segmentLength));
	}
}
