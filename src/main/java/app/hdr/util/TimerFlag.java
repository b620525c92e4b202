/*
 * RefreshTask raises count once per run, on the timer's thread.
 */
package app.hdr.util;

/** Counts the runs of a repeating timer task. */
public final class TimerFlag {
    public int count;
}
