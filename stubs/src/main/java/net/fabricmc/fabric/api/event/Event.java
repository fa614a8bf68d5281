// Stand-in for the mod API's event: keeps the registered listeners for the stand-in host to fire.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

/**
 * No invoker() here: the host loops over listeners(); the real event is fired through its invoker.
 */
public class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** Host-side: the listeners in registration order; the host fires the event by looping over them. */
    public List<T> listeners() {
        return new ArrayList<>(listeners);
    }
}
