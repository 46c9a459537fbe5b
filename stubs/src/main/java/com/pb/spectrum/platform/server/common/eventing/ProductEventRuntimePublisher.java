// Stand-in for the platform's ProductEventRuntimePublisher: hands each fired event to the listeners
// registered for its class or a superclass of it. An AsynchEvent is delivered in firing order on one
// daemon thread, as the user who fired it; any other event on the caller's thread before fireEvent
// returns. A listener that fails is logged and does not stop the others.
package com.pb.spectrum.platform.server.common.eventing;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public class ProductEventRuntimePublisher {

    private static final Logger logger = LoggerFactory.getLogger(ProductEventRuntimePublisher.class);

    private final Map<Class<?>, CopyOnWriteArrayList<EventListener<?>>> listeners = new ConcurrentHashMap<>();

    private final ExecutorService asynchDelivery = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "event-delivery");
        thread.setDaemon(true);
        return thread;
    });

    public <E extends Event> void registerListener(EventListener<E> listener, Class<? extends E> eventClass) {
        listeners.computeIfAbsent(eventClass, c -> new CopyOnWriteArrayList<>()).addIfAbsent(listener);
    }

    public <E extends Event> void unregisterListener(EventListener<E> listener, Class<? extends E> eventClass) {
        List<EventListener<?>> registered = listeners.get(eventClass);
        if (registered != null) {
            registered.remove(listener);
        }
    }

    public void fireEvent(Event event) {
        Set<EventListener<?>> receivers = new LinkedHashSet<>();
        for (Class<?> c = event.getClass(); c != Object.class; c = c.getSuperclass()) {
            List<EventListener<?>> registered = listeners.get(c);
            if (registered != null) {
                receivers.addAll(registered);
            }
        }
        if (receivers.isEmpty()) {
            return;
        }
        if (event instanceof AsynchEvent) {
            // Delivered as the user who fired the event.
            SecurityContext firedBy = SecurityContextHolder.getContext();
            asynchDelivery.execute(() -> {
                SecurityContextHolder.setContext(firedBy);
                try {
                    deliver(event, receivers);
                } finally {
                    SecurityContextHolder.clearContext();
                }
            });
        } else {
            deliver(event, receivers);
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Event event, Set<EventListener<?>> receivers) {
        for (EventListener<?> receiver : receivers) {
            try {
                ((EventListener<Event>) receiver).handleEvent(event);
            } catch (RuntimeException e) {
                logger.error("Listener {} failed on {}", receiver, event.getClass().getName(), e);
            }
        }
    }
}
