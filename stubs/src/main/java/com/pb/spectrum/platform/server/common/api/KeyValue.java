// Stand-in for the platform's KeyValue: one named value, such as a parameter of a localized message.
package com.pb.spectrum.platform.server.common.api;

import java.io.Serializable;

public class KeyValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
