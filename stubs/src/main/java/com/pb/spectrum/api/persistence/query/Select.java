// Stand-in for the platform's persistence Select: the entities of a type that meet a condition,
// in order, with skip and limit.
package com.pb.spectrum.api.persistence.query;

import java.util.Arrays;
import java.util.List;

public class Select extends Statement<Select> {

    private List<String> orderBy = List.of();
    private Integer skipResults;
    private Integer maxResults;

    Select(Class<?> entityType) {
        super(entityType);
    }

    public Select orderBy(String... fields) {
        orderBy = Arrays.asList(fields);
        return this;
    }

    public void setSkipResults(int skipResults) {
        this.skipResults = skipResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public List<String> getOrderBy() {
        return orderBy;
    }

    public Integer getSkipResults() {
        return skipResults;
    }

    public Integer getMaxResults() {
        return maxResults;
    }
}
