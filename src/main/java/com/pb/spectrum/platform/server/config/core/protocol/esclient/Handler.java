package com.pb.spectrum.platform.server.config.core.protocol.esclient;

import com.pb.spectrum.api.protocolhandler.StreamProtocolHandler;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Handles URLs with protocol <code>esclient</code>.
 * <p>Opening a connection for this protocol is not supported on this node.</p>
 */
@StreamProtocolHandler(protocol = "esclient")
public class Handler extends URLStreamHandler {
  /**
   * Kept equal to the annotation's protocol value so error messages name the registered protocol.
   */
  static final String PROTOCOL = "esclient";
  
  /**
   * This method always throws an UnsupportedOperationException.
   */
  @Override
  protected URLConnection openConnection(URL u) {
    // Every open attempt fails, so callers must catch UnsupportedOperationException.
    throw new UnsupportedOperationException("Opening a stream of type ["+PROTOCOL+"] not supported on this node");
  }
}
