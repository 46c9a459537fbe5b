package com.pb.spectrum.platform.server.config.api.type;

/**
 * Read access to the field type configurations as a whole; the callers so far use none of it.
 */
public interface TypeConfigurationListProvider {
}
