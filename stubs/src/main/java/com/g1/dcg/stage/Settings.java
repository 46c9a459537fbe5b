// Stand-in for the platform's stage Settings: the settings object of a stage type, made from the
// stage's saved settings text, which it checks as it reads.
package com.g1.dcg.stage;

public interface Settings {

    /** Reads the settings text and returns what is wrong with it. */
    ValidationResults initialize(String settings);
}
