/*
 * Holds one value, Neutral, which HdrState.tintMode can refer to.
 */
package app.hdr.setup;

public enum TintMode {
    Neutral
}
