package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.XMLUtil;
import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.ImportedDataflow;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Marshaller class for the ImportedDataflow.
 */
public class ImportDataflowDefinitionMarshaller extends AbstractMarshaller
        implements Marshaller<ImportedDataflow>, DataflowDefinitionXML {

    /**
     * Converts from an ImportedDataflow object to an xml string
     * 
     * @throws MarshallerException
     */
    public String marshall(
            final ImportedDataflow importedDataflowDefinition) throws MarshallerException {
        String xml = null;

        try {
            Document document = XMLUtil.createDocument();
            marshall(importedDataflowDefinition, document);

            // The document is serialised only after the full tree has been built. A parser
            // configuration failure is wrapped so that callers deal with a single exception type.
            xml = XMLUtil.asXML(document);
        } catch (ParserConfigurationException e) {
            throw new MarshallerException(e);
        }

        return xml;
    }

    /**
     * Uses the root node to marshal ImportedDataflow into xml
     * 
     * @throws MarshallerException
     */
    @Override
    public void marshall(final ImportedDataflow definition, final Node rootNode)
            throws MarshallerException {
               
        // add the root element and set the exposed value
        Element rootElement = addElement(rootNode, "exportedDataflow");
        // The exposed flag is written as the text "true" or "false" through String.valueOf.
        addElement(rootElement, "exposed", String.valueOf(definition.isExposed()));
        // The schema version attribute is fixed at 9.0 for every exported dataflow, whatever the
        // content.
        rootElement.setAttribute("schema_version", "9.0");

        // create the dataflow XML from the DataflowDefinitionMarshaller  
        addDataflowElement(definition.getDataflow(), rootElement);
    }

    /**
     * Marshal the dataflow data into xml
     * 
     * @param dataflowVersion
     * @param rootElement
     * @throws MarshallerException
     */
    private void addDataflowElement(
            final DataflowVersionDefinition dataflowVersion, final Element rootElement)
            throws MarshallerException {
        
        // A missing dataflow is not an error. The root element is still produced with only the
        // exposed flag and the schema version.
        if (dataflowVersion != null) {
            Marshaller<DataflowVersionDefinition> dfMarshaller = new DataflowDefinitionMarshaller();
            dfMarshaller.marshall(dataflowVersion, rootElement);
        }
    }
}
