// Stand-in for the player library: a timeline notice holding a duration and an event.
package timeline;

import common.TimelineEvent;

public final class TimelineCallback {
    public final long durationUs;
    public final TimelineEvent event;

    public TimelineCallback(long durationUs, TimelineEvent event) {
        this.durationUs = durationUs;
        this.event = event;
    }
}
