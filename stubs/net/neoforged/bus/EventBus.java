// Stand-in for NeoForge's EventBus: delivers an event to each listener whose parameter type it fits, in the order they were added.
package net.neoforged.bus;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

public class EventBus implements IEventBus {
    private final List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();
    /** The event classes each listener was found not to take. */
    private final Map<Consumer<Event>, Set<Class<?>>> misfits = new ConcurrentHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add((Consumer<Event>) listener);
        misfits.put((Consumer<Event>) listener, ConcurrentHashMap.newKeySet());
    }

    /**
     * A listener's parameter type is not known before the first call: an event that does not fit
     * fails the cast at the call below, and that listener is skipped for its class from then on.
     * A cast failing inside the listener itself is rethrown.
     */
    @Override
    public <T extends Event> T post(T event) {
        for (Consumer<Event> listener : listeners) {
            if (misfits.get(listener).contains(event.getClass())) continue;
            try {
                listener.accept(event);
            } catch (ClassCastException e) {
                if (!e.getStackTrace()[0].getClassName().equals(EventBus.class.getName())) throw e;
                misfits.get(listener).add(event.getClass());
            }
        }
        return event;
    }
}
