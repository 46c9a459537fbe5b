package com.pb.spectrum.platform.server.config.core.protocol.esfile;

import com.pb.spectrum.api.protocolhandler.StreamProtocolHandler;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Handles URLs with type esfile, representing a single file. Any attempt to directly open a 
 * stream of this type on this node is an error.
 */
@StreamProtocolHandler(protocol = "esfile")
public class Handler extends URLStreamHandler {
	
	/**
	 * Kept equal to the annotation's protocol value so error messages name the registered
	 * protocol.
	 */
	static final String PROTOCOL = "esfile";
	
	/**
	 * Overrides the default implementation. This method cannot be used on this node.
	 * @throws UnsupportedOperationException always
	 */
	@Override
	protected URLConnection openConnection(URL u) 
	{
		// Every open attempt fails, so callers must catch UnsupportedOperationException.
		throw new UnsupportedOperationException("Opening a stream of type ["+PROTOCOL+"] not supported on this node");
	}
}
