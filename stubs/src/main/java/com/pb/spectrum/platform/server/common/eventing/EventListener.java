// Stand-in for the platform's EventListener: receives the events of the classes it is registered
// for.
package com.pb.spectrum.platform.server.common.eventing;

public interface EventListener<E extends Event> {

    void handleEvent(E event);
}
