/*
 * Reads an imported process flow from a whole parsed XML document. The definition itself comes
 * from the injected ProcessFlowUnmarshaller, and the exposed flag comes from an attribute on the
 * root element. The schema version is read only for a debug log entry, but a malformed value still
 * stops the import.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;
import com.pb.spectrum.platform.server.config.core.processflow.impl.ImportedProcessflow;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ImportProcessFlowUnmarshaller extends AbstractMarshaller implements Unmarshaller<ImportedProcessflow>, ProcessFlowXML {

    private static final Log log = LogFactory.getLog(ProcessFlowUnmarshaller.class);
    private static final Float defaultSchemaVersion = 5F;
    private ProcessFlowUnmarshaller processFlowUnmarshaller;

    /**
     * Must be called before unmarshall, which uses this delegate directly.
     */
    public void setProcessFlowUnmarshaller(ProcessFlowUnmarshaller processFlowUnmarshaller) {
        this.processFlowUnmarshaller = processFlowUnmarshaller;
    }

    @Override
    public ImportedProcessflow unmarshall(Node rootNode) throws MarshallerException {
        ImportedProcessflow importedProcessflow = new ImportedProcessflow();
        // The node passed in must be a Document; any other node fails this cast.
        Element rootElement = ((Document) rootNode).getDocumentElement();
        Float schemaVersion = getSchemaVersion(rootElement);
        if (log.isDebugEnabled()) {
            log.debug("Process Flow schemaVersion=" + schemaVersion);
        }
        ProcessFlowVersionDefinition processFlowVersionDefinition = processFlowUnmarshaller.unmarshall(rootNode);
        // A root element without an exposed attribute yields false.
        importedProcessflow.setExposed(getBooleanValue(rootElement, "@exposed", Boolean.FALSE));
        importedProcessflow.setProcessFlow(processFlowVersionDefinition);
        return importedProcessflow;
    }

    /**
     * An absent schema_version attribute yields 5, and a value that is not a number is rethrown as
     * a MarshallerException.
     */
    private Float getSchemaVersion(Node node) throws MarshallerException {
        try {
            return getFloatValue(node, "@schema_version", defaultSchemaVersion);
        } catch (NumberFormatException e) {
            throw new MarshallerException("Unable to parse schema version for this imported process flow", e);
        }
    }
}
