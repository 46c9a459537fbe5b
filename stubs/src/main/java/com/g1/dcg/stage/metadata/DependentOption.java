// Stand-in for the platform's DependentOption: names the option another option depends on and the
// value of it that enables the dependent one.
package com.g1.dcg.stage.metadata;

import java.io.Serializable;
import java.util.Objects;

public class DependentOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String enabledValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnabledValue() {
        return enabledValue;
    }

    public void setEnabledValue(String enabledValue) {
        this.enabledValue = enabledValue;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        DependentOption other = (DependentOption) o;
        return Objects.equals(name, other.name) && Objects.equals(enabledValue, other.enabledValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, enabledValue);
    }
}
