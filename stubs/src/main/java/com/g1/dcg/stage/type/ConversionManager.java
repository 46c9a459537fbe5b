// Stand-in for the platform's ConversionManager: what deployed modules ask for the conversion
// configuration currently in force.
package com.g1.dcg.stage.type;

public interface ConversionManager {

    ConversionConfiguration getConversionConfiguration();
}
