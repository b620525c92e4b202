// Stand-in for the player library: an event on a player's timeline (only the empty one is used).
package common;

public final class TimelineEvent {
    public static final TimelineEvent EMPTY = new TimelineEvent();

    private TimelineEvent() {
    }
}
