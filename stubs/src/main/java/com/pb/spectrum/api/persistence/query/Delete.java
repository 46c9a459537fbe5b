// Stand-in for the platform's persistence Delete: removes the entities of a type that meet a
// condition.
package com.pb.spectrum.api.persistence.query;

public class Delete extends Statement<Delete> {

    Delete(Class<?> entityType) {
        super(entityType);
    }
}
