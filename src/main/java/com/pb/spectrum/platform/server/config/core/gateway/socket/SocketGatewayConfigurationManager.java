/*
 * Declares the socket gateway configuration type by extending its provider interface, adding no
 * members.
 */
package com.pb.spectrum.platform.server.config.core.gateway.socket;

import com.pb.spectrum.platform.server.config.api.gateway.socket.SocketGatewayConfigurationProvider;

public interface SocketGatewayConfigurationManager extends SocketGatewayConfigurationProvider {

}
