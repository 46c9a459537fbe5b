// Stand-in for the platform's VersionInfo: the version of one named part of the system, with
// further facts about it as named attributes in the order they were added.
package com.g1.dcg.component;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class VersionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String version;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public VersionInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    /** Adding a name again replaces its value. */
    public void addAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
