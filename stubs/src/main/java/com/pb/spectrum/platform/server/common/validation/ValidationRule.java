// Stand-in for the platform's ValidationRule: one check of an object, reporting what is wrong with
// it.
package com.pb.spectrum.platform.server.common.validation;

public interface ValidationRule {

    /** The errors found in the object; results with no errors when it passes. */
    ValidationResults validate(Object object);
}
