package com.pb.spectrum.platform.server.config.api.convert;

import com.g1.dcg.stage.type.ConversionConfiguration;

/**
 * Read access to the settings field values are converted with: the action on a failed conversion,
 * the locale, and the default values, patterns and null handling by type.
 */
public interface ConversionConfigurationProvider {

    /**
     * @return a snapshot of the current conversion settings, new on each call
     */
    ConversionConfiguration getConversionConfiguration();
}
