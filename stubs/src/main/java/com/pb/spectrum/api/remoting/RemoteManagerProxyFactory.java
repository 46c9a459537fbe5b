// Stand-in for the platform's proxies to managers on other servers: component archive beans may look it up by its
// Platform.* name; nothing in this server calls it.
package com.pb.spectrum.api.remoting;

public class RemoteManagerProxyFactory {
}
