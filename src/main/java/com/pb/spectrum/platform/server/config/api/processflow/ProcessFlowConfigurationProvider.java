package com.pb.spectrum.platform.server.config.api.processflow;

/**
 * Access to process flows for the other parts of the server. The process flow configuration
 * manager is the one implementation; this is the type it is handed out under.
 */
public interface ProcessFlowConfigurationProvider {
}
