// Stand-in for the platform's ConversionRuntimePublisher: hands the conversion configuration to the
// runtime. The runtime is not rebuilt: this class extends ConversionRuntimeProvider, so the one object
// keeps the configuration last published and converts with it.
package com.pb.spectrum.platform.server.runtime.api.convert;

import com.g1.dcg.stage.type.ConversionConfiguration;

public class ConversionRuntimePublisher extends ConversionRuntimeProvider {

    /** @param configuration the configuration in force from now on; null puts back the defaults */
    public void setConversionConfiguration(ConversionConfiguration configuration) {
        this.configuration = configuration == null ? new ConversionConfiguration() : configuration;
    }
}
