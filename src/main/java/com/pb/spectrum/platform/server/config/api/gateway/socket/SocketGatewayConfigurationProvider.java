package com.pb.spectrum.platform.server.config.api.gateway.socket;

/**
 * Settings of the socket gateway.
 */
public interface SocketGatewayConfigurationProvider {

    int getMaximumPoolSize();

    int getBacklog();
}
