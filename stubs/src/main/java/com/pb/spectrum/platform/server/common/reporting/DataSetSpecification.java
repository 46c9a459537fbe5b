// Stand-in for the platform's DataSetSpecification: one data set of a report template - its name, the
// names of its fields in order, and whether its rows must be supplied (it has no query of its own).
package com.pb.spectrum.platform.server.common.reporting;

import java.io.Serializable;
import java.util.List;

public class DataSetSpecification implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final boolean required;
    private final List<String> fields;

    public DataSetSpecification(String name, boolean required, List<String> fields) {
        this.name = name;
        this.required = required;
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    public List<String> getFields() {
        return fields;
    }
}
