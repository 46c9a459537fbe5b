// Stand-in for the platform's HttpClientFactory: archive beans may look it up as
// Platform.HttpClientFactory; nothing in this server calls it.
package com.pb.spectrum.platform.server.common.http;

public class HttpClientFactory {
}
