// Stand-in for the platform's FieldTransformerDefinition: a named field transformer of a channel
// or report input, with its settings kept as free-form text.
package com.pb.spectrum.platform.server.common.api.transformer;

import java.io.Serializable;
import java.util.Objects;

public class FieldTransformerDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String settings;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSettings() {
        return settings;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        FieldTransformerDefinition other = (FieldTransformerDefinition) o;
        return Objects.equals(name, other.name) && Objects.equals(settings, other.settings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, settings);
    }
}
