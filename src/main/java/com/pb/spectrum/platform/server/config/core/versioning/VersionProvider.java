/*
 * Generic interface bounded to Version subtypes, with no declared methods.
 */
package com.pb.spectrum.platform.server.config.core.versioning;

import com.pb.spectrum.platform.server.config.api.versioning.Version;

public interface VersionProvider<T extends Version> {
}
