// Stand-in for the player library: the analytics hub of a player, passing its events to its listeners.
package analytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerHub {
    public final List<PlayerListener> listeners = new CopyOnWriteArrayList<>();
}
