// Stand-in for the platform's Port: a named input or output port of a stage type; a dataflow may leave an
// optional port unconnected.
package com.g1.dcg.stage.metadata;

import java.io.Serializable;

public class Port implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private boolean optional;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }
}
