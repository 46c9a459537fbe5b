// Stand-in for the product SDK's Separator: a named separator character (as hex) of a type
// (1 field, 2 record, 4 text qualifier); type and name together are its key.
package com.pb.spectrum.productsdk.api.separator;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

import java.io.Serializable;

@NodeEntity(name = "Separator")
public class Separator implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The key of a separator. */
    public static class Key implements Serializable {

        private static final long serialVersionUID = 1L;

        private int type;
        private String name;
    }

    @Id
    private Key key = new Key();
    private String value;
    private boolean readOnly;

    public Key getKey() {
        return key;
    }

    public int getType() {
        return key.type;
    }

    public void setType(int type) {
        key.type = type;
    }

    public String getName() {
        return key.name;
    }

    public void setName(String name) {
        key.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
