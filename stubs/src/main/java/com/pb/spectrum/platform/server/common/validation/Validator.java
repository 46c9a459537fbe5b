// Stand-in for the platform's Validator: checks an object and reports what is wrong with it.
package com.pb.spectrum.platform.server.common.validation;

public interface Validator<T> {

    ValidationResults validate(T object);
}
