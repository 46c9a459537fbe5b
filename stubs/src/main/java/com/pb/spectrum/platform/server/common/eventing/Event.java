// Stand-in for the platform's Event: something that happened in the server, handed by the event
// publisher to the listeners registered for its class.
package com.pb.spectrum.platform.server.common.eventing;

public abstract class Event {
}
