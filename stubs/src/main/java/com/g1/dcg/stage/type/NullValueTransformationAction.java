// Stand-in for the platform's NullValueTransformationAction: what converting a null value does -
// pass the null on, or count it as a failed conversion.
package com.g1.dcg.stage.type;

public enum NullValueTransformationAction {
    FailForNull, PassNull
}
