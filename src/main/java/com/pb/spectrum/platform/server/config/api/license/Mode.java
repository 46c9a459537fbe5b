package com.pb.spectrum.platform.server.config.api.license;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A mode of a feature and its restrictions, at most one of each type; info is an XML text.
 */
public class Mode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String info;
    /**
     * addRestriction appends as given; getRestriction returns the first match by type name, and
     * removeRestriction drops every match.
     */
    private final List<Restriction> restrictions = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public List<Restriction> getRestrictions() {
        return restrictions;
    }

    public void addRestriction(Restriction restriction) {
        restrictions.add(restriction);
    }

    /**
     * @return the restriction of that type name, or null
     */
    public Restriction getRestriction(String typeName) {
        // Every restriction must give a type name, or this throws NullPointerException.
        return restrictions.stream().filter(r -> r.getTypeName().equals(typeName)).findFirst().orElse(null);
    }

    public void removeRestriction(String typeName) {
        restrictions.removeIf(r -> r.getTypeName().equals(typeName));
    }
}
