// Stand-in for the platform's persistence GraphSchema: the edges an entity type's @Relationship
// fields make, as transitions "A-[type]->B" (or "A<-[type]-B" for an incoming edge) from the
// entity's label to the related entity's label.
package com.pb.spectrum.api.persistence;

import java.util.ArrayList;
import java.util.List;

public class GraphSchema {

    private final String label;
    private final List<String> transitions = new ArrayList<>();
    private final List<String> reverseTransitions = new ArrayList<>();

    GraphSchema(String label) {
        this.label = label;
    }

    void add(String type, boolean outgoing, String relatedLabel) {
        String out = "-[" + type + "]->";
        String in = "<-[" + type + "]-";
        transitions.add(label + (outgoing ? out : in) + relatedLabel);
        reverseTransitions.add(relatedLabel + (outgoing ? in : out) + label);
    }

    /** @param reverse whether each transition is given the other way round as well */
    public List<String> getTransitions(boolean reverse) {
        List<String> result = new ArrayList<>(transitions);
        if (reverse) {
            result.addAll(reverseTransitions);
        }
        return result;
    }
}
