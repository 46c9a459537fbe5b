// Stand-in for the platform's search index REST client factory: component archive beans may look it up by its
// Platform.* name; nothing in this server calls it.
package com.pb.spectrum.api.index;

public class RestClientFactory {
}
