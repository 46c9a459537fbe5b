/*
 * Holds two socket gateway settings, a maximum thread pool size and a server socket backlog, as
 * plain int fields read and written through paired getters and setters. Spring's JMX annotations
 * expose the class as a managed resource, so each getter and setter pair becomes a readable and
 * writable JMX attribute, and both fields carry persistence annotations under the
 * socketGatewayManager name. The setters store values as given, with no range check, so zero or
 * negative sizes are kept.
 */
package com.pb.spectrum.platform.server.config.core.gateway.socket.impl;

import com.g1.dcg.manager.PersistentAttribute;
import com.g1.dcg.manager.PersistentManager;
import com.pb.spectrum.platform.server.config.core.gateway.socket.SocketGatewayConfigurationManager;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=SocketGatewayConfigurationManager",
        description = "Socket Gateway Configuration Manager")
@PersistentManager(persistName = "socketGatewayManager")
public class SocketGatewayConfigurationManagerImpl implements SocketGatewayConfigurationManager {

    @PersistentAttribute private int maximumPoolSize;
    @PersistentAttribute private int backlog;

    public void start() {

    }

    @ManagedAttribute(description = "Maximum allowed number of threads")
    public int getMaximumPoolSize() {
        return maximumPoolSize;
    }

    @ManagedAttribute(description = "Maximum allowed number of threads")
    public void setMaximumPoolSize(int size) {
        maximumPoolSize = size;
    }

    @ManagedAttribute(description = "ServerSocket backlog size (requires server restart)")
    public int getBacklog() {
        return backlog;
    }

    @ManagedAttribute(description = "ServerSocket backlog size (requires server restart)")
    public void setBacklog(int size) {
        backlog = size;
    }
}
