package com.pb.spectrum.platform.server.config.api.stage;

/**
 * Read access to the stage configuration; stage types are looked up as a
 * {@link StageDescriptorProvider} does.
 */
public interface StageConfigurationProvider extends StageDescriptorProvider {
}
