package com.pb.spectrum.platform.server.config.core;

import com.pb.spectrum.platform.server.common.CommonSystemUtils;

/**
 * This class provides a set of utilities for determining system information or
 * properties.
 */
public class ConfigSystemUtils extends CommonSystemUtils {

    /**
     * Evaluated once, when this class initializes, so the value stays fixed afterwards.
     */
    public static final String EXPORTS_DIR = getPath("g1.server.exports.dir"); // Common location for exported content.

}
