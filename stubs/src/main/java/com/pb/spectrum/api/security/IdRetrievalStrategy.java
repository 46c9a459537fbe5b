// Stand-in for the platform's IdRetrievalStrategy: gives the secured id of an item of a collection.
package com.pb.spectrum.api.security;

public interface IdRetrievalStrategy {

    String getId(Object item);
}
