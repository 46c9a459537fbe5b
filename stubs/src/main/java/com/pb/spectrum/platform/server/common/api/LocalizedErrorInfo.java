// Stand-in for the platform's LocalizedErrorInfo: the parameters that fill in the localized text of
// an error.
package com.pb.spectrum.platform.server.common.api;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class LocalizedErrorInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<KeyValue> params;

    private LocalizedErrorInfo(List<KeyValue> params) {
        this.params = params;
    }

    public static LocalizedErrorInfo params(KeyValue... params) {
        return new LocalizedErrorInfo(List.copyOf(Arrays.asList(params)));
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
