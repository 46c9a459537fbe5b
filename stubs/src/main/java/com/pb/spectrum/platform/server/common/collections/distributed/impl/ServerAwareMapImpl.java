// Stand-in for the platform's ServerAwareMapImpl: the ServerAwareMap a manager makes for itself.
// This server is one node, so it is the in-memory map of ServerAwareMap as it is.
package com.pb.spectrum.platform.server.common.collections.distributed.impl;

import com.pb.spectrum.platform.server.common.collections.distributed.ServerAwareMap;

public class ServerAwareMapImpl<K, V> extends ServerAwareMap<K, V> {
}
