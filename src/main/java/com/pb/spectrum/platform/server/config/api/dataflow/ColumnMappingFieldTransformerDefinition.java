package com.pb.spectrum.platform.server.config.api.dataflow;

import com.g1.cdq.util.XMLUtil;
import com.pb.spectrum.platform.server.common.api.transformer.FieldTransformerDefinition;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The field transformer named columnMapping, which renames fields on a channel. Its settings hold
 * the renames as {@code <column_mappings><column_mapping><original_name>Name</original_name>
 * <new_name>CustomerName</new_name></column_mapping>...</column_mappings>}.
 */
public class ColumnMappingFieldTransformerDefinition extends FieldTransformerDefinition {

    private static final long serialVersionUID = 1L;

    private static final String NAME = "columnMapping";

    public ColumnMappingFieldTransformerDefinition() {
        setName(NAME);
    }

    /**
     * The renames read from the current settings, in document order; empty when the settings are
     * blank. A name that is missing reads as null; values are taken as written, untrimmed.
     *
     * @throws IllegalStateException if the settings are not XML with a column_mappings root
     */
    public List<ColumnMappingDefinition> getColumnMappingDefinitions() {
        // A new list is built by parsing the settings on every call, so editing it leaves the
        // settings unchanged.
        List<ColumnMappingDefinition> mappings = new ArrayList<>();
        String settings = getSettings();
        // Whitespace-only settings count as blank, so no parse is tried.
        if (settings == null || settings.isBlank()) {
            return mappings;
        }
        Element root;
        try {
            root = XMLUtil.createDocument(settings).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException("Column mapping settings are not well-formed XML: " + e.getMessage(), e);
        }
        // getNodeName includes any namespace prefix, so a prefixed root is rejected as well.
        if (!"column_mappings".equals(root.getNodeName())) {
            throw new IllegalStateException("Column mapping settings must have a column_mappings root, not " + root.getNodeName());
        }
        for (Element element : XMLUtil.getChildren(root, "column_mapping")) {
            ColumnMappingDefinition mapping = new ColumnMappingDefinition();
            mapping.setOriginalName(XMLUtil.getNodeValue(element, "original_name"));
            mapping.setNewName(XMLUtil.getNodeValue(element, "new_name"));
            mappings.add(mapping);
        }
        return mappings;
    }
}
