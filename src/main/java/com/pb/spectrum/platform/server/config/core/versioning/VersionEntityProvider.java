/*
 * Generic interface bounded to Version subtypes; it declares no methods.
 */
package com.pb.spectrum.platform.server.config.core.versioning;

import com.pb.spectrum.platform.server.config.api.versioning.Version;

public interface VersionEntityProvider<T extends Version> {
}
