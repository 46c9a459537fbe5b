// Stand-in for the platform's graph query EmitterContext: collects the parameters a statement's
// text refers to while it is emitted, the values in the form the store keeps.
package com.pb.spectrum.api.persistence.graph.spi;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class EmitterContext {

    private final Map<String, Object> parameters = new LinkedHashMap<>();

    public Map<String, Object> getParameters() {
        return parameters;
    }

    /** Adds the value as a new parameter and returns its reference ("$p0"). */
    public String parameter(Object value) {
        String name = "p" + parameters.size();
        parameters.put(name, stored(value));
        return "$" + name;
    }

    /** Dates as epoch Long, enums by name, collections as lists, as entities are stored. */
    private static Object stored(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(EmitterContext::stored).collect(Collectors.toList());
        }
        return value;
    }
}
