// Stand-in for the platform's ComplexTypes: a bean of a module's types context that declares field
// types made of other types; the configuration registers each specification it holds.
package com.g1.dcg.stage;

import java.util.ArrayList;
import java.util.List;

public class ComplexTypes {

    private List<TypeSpecification> specifications = new ArrayList<>();

    public List<TypeSpecification> getSpecifications() {
        return specifications;
    }

    /** Set by the types context. */
    public void setSpecifications(List<TypeSpecification> specifications) {
        this.specifications = specifications == null ? new ArrayList<>() : specifications;
    }
}
