// Stand-in for the platform's FailedTransformationAction: what a field conversion that fails does -
// fail the whole dataflow, fail the one record (data map), or put the type's default value instead.
package com.g1.dcg.stage.type;

public enum FailedTransformationAction {
    FailDataflow, FailDataMap, UseDefaultValue
}
