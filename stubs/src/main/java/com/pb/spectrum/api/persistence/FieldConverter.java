// Stand-in for the platform's persistence FieldConverter: turns a field's value into the stored
// value and back.
package com.pb.spectrum.api.persistence;

public interface FieldConverter<F, S> {

    S marshal(F value);

    F unmarshal(S value);
}
