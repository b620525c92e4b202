/*
 * Applies the piecewise sRGB curve to one value as a DoubleUnaryOperator, so it can be passed
 * wherever such an operator is expected. kind fixes the direction once, at construction.
 */
package app.display.settings;

import java.util.function.DoubleUnaryOperator;

/** The sRGB transfer curve: kind 0 decodes (EOTF), kind 1 encodes (OETF). */
public final class TransferFunction implements DoubleUnaryOperator {
    public final int kind;

    public TransferFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public double applyAsDouble(double x) {
        if (kind == 0) {
            // The curve is linear below 0.04045 and a power above it: 0.5 decodes to ((0.5 +
            // 0.055) / 1.055)^2.4, about 0.214.
            return x <= 0.04045 ? x / 12.92 : Math.pow((x + 0.055) / 1.055, 2.4);
        }
        // Any kind other than 0 encodes, and 0.214 encodes back to about 0.5.
        return x <= 0.0031308 ? x * 12.92 : 1.055 * Math.pow(x, 1 / 2.4) - 0.055;
    }
}
