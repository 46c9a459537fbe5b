// Stand-in for the platform's LegalValue: one allowed value of an option, with its display label
// and the label's resource id.
package com.g1.dcg.stage.metadata;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

public class LegalValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String value;
    private final String label;
    private final String labelId;

    @JsonCreator
    public LegalValue(@JsonProperty("value") String value, @JsonProperty("label") String label,
            @JsonProperty("labelId") String labelId) {
        this.value = value;
        this.label = label;
        this.labelId = labelId;
    }

    /** A copy of the other value. */
    public LegalValue(String value, String label) {
        this(value, label, null);
    }

    public LegalValue(LegalValue legalValue) {
        this(legalValue.value, legalValue.label, legalValue.labelId);
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelId() {
        return labelId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        LegalValue other = (LegalValue) o;
        return Objects.equals(value, other.value) && Objects.equals(label, other.label)
                && Objects.equals(labelId, other.labelId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, label, labelId);
    }
}
