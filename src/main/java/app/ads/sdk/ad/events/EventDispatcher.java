package app.ads.sdk.ad.events;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each dispatched event to every listener registered on this dispatcher.
 */
public class EventDispatcher {

    public interface Listener {
        void onEvent(AdEvent event);
    }

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public void register(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    public void dispatch(AdEvent event) {
        for (Listener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
