package tigase.jaxmpp.core.client.eventbus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement of the outside IM client library: called members only.
 * Handlers registered per event class; fire calls them on the firing thread (for received stanzas: the
 * connection's reader thread).
 */
public class EventBus {

    private final Map<Class<?>, List<Object>> handlers = new ConcurrentHashMap<>();

    public <H> void addHandler(Class<? extends Event<H>> type, H handler) {
        List<Object> list = handlers.get(type);
        if (list == null) {
            handlers.putIfAbsent(type, new CopyOnWriteArrayList<>());
            list = handlers.get(type);
        }
        list.add(handler);
    }

    public <H> void remove(Class<? extends Event<H>> type, H handler) {
        List<Object> list = handlers.get(type);
        if (list != null) {
            list.remove(handler);
        }
    }

    /** A handler that throws is reported and does not stop the others. */
    @SuppressWarnings("unchecked")
    public void fire(Event<?> event) {
        List<Object> list = handlers.get(event.getClass());
        if (list == null) {
            return;
        }
        for (Object handler : list) {
            try {
                ((Event<Object>) event).dispatch(handler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
