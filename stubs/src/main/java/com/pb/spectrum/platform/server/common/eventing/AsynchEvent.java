// Stand-in for the platform's AsynchEvent: an event the publisher delivers off the caller's thread.
package com.pb.spectrum.platform.server.common.eventing;

public abstract class AsynchEvent extends Event {
}
