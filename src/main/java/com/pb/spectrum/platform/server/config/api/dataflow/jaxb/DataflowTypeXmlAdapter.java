package com.pb.spectrum.platform.server.config.api.dataflow.jaxb;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes a dataflow type as its name and reads it from its name or, as the dataflow XML stores
 * it, from its number. Empty text reads as no type.
 */
public class DataflowTypeXmlAdapter extends XmlAdapter<String, DataflowType> {

    /**
     * Names are tried first, ignoring case, so a name always wins over a number.
     */
    @Override
    public DataflowType unmarshal(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        // Surrounding whitespace is dropped before both lookups, so " 7 " reads as 7.
        String value = text.trim();
        for (DataflowType type : DataflowType.values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        // Text that is neither a type name nor an integer throws IllegalArgumentException, with
        // the parse failure as its cause.
        try {
            return DataflowType.getType(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Unknown dataflow type: " + value, e);
        }
    }

    @Override
    public String marshal(DataflowType type) {
        return type == null ? null : type.name();
    }
}
