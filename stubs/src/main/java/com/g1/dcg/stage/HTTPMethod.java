// Stand-in for the platform's HTTPMethod: the HTTP methods a REST resource of an exposed service
// can answer; stored in XML by constant name.
package com.g1.dcg.stage;

public enum HTTPMethod {
    GET, POST, PUT, DELETE, HEAD, OPTIONS, PATCH
}
