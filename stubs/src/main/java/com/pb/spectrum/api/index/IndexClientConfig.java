// Stand-in for the platform's search index client settings: component archive beans may look it up by its
// Platform.* name; nothing in this server calls it.
package com.pb.spectrum.api.index;

public class IndexClientConfig {
}
