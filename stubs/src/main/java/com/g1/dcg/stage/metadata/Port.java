// Stand-in for the platform's Port: an input or output port of a stage type; a dataflow may leave an
// optional port unconnected.
package com.g1.dcg.stage.metadata;

import java.io.Serializable;

public class Port implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean optional;

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }
}
