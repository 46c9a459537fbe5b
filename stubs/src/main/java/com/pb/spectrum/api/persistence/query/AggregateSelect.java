// Stand-in for the platform's persistence AggregateSelect: counts the entities of a type that meet
// a condition.
package com.pb.spectrum.api.persistence.query;

public class AggregateSelect extends Statement<AggregateSelect> {

    private String countAlias;

    AggregateSelect(Class<?> entityType) {
        super(entityType);
    }

    public AggregateSelect count(String alias) {
        this.countAlias = alias;
        return this;
    }

    public String getCountAlias() {
        return countAlias;
    }
}
