package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.VariableSubstitution;
import com.g1.cdq.util.XMLUtil;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowDefinitionUnmarshallerFactory;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.ImportedDataflow;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BOMInputStream;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The unmarshaller will support importing a dataflow.  This supports:
 * - reading the dataflow structure from an input stream
 * - perform variable substitution
 *
 */
public class DataflowUnmarshallerAdapter {

    /**
     * The dataflow unmarshaller factory
     */
    private DataflowDefinitionUnmarshallerFactory unmarshallerFactory;

    /** If set to true, a dataflow containing ftp will have its FTP overridden. */
    private boolean forceFTPOverride = false;

    /** Set to true, if the dataflow contains ftp. */
    private boolean needOverrideFTP = false;

    /** The ftp override. */
    private DataflowFTPOverride ftpOverride = null;

    /**
     * Sets forceFTPOverride.
     *
     * @param forceFTPOverride The forceFTPOverride to set.
     */
    public void setForceFTPOverride(boolean forceFTPOverride) {
        // When true, the next unmarshal checks the raw XML for the text "ftp" and then applies
        // DataflowFTPOverride.
        this.forceFTPOverride = forceFTPOverride;
    }

    /**
     * Sets dataflowDefinitionUnmarshallerFactory.
     *
     * @param dataflowDefinitionUnmarshallerFactory The dataflowDefinitionUnmarshallerFactory to set.
     */
    public void setDataflowDefinitionUnmarshallerFactory(DataflowDefinitionUnmarshallerFactory dataflowDefinitionUnmarshallerFactory) {
        this.unmarshallerFactory = dataflowDefinitionUnmarshallerFactory;
    }

    /**
     * Unmarshal a dataflow definition from a byte array.
     *
     * @param dataflowXML Dataflow Content
     *
     * @throws ParserConfigurationException If any error occurs while parsing the document
     * @throws SAXException If any error occurs while parsing the document
     * @throws IOException If any error occurs while parsing the document
     */
    public ImportedDataflow unmarshal(byte [] dataflowXML)
    throws ParserConfigurationException, SAXException, IOException, MarshallerException {
        // The bytes are decoded as UTF-8, and no variable substitution is
        // done because vars is null.
        return unmarshal(new String(dataflowXML, "UTF-8"), null);
    }

    /**
     * Unmarshal a dataflow definition from a String.
     *
     * @param dataflowXML Dataflow Content
     * @param vars Variables
     *
     * @throws ParserConfigurationException If any error occurs while parsing the document
     * @throws SAXException If any error occurs while parsing the document
     * @throws IOException If any error occurs while parsing the document
     */
    public ImportedDataflow unmarshal(String dataflowXML, Map<String, String> vars) throws ParserConfigurationException, SAXException, IOException, MarshallerException {

        // Replace variables
        String modifiedXML = replaceVars(dataflowXML, vars);

        // Create the document
        Document document = XMLUtil.createDocument(modifiedXML);

        // The schema_version attribute on the root element selects which unmarshaller the factory
        // returns.
        String schemaVersion = XMLUtil.getAttribute(document.getDocumentElement(), "schema_version");

        Unmarshaller unmarshaller = unmarshallerFactory.getUnmarshaller(schemaVersion);
        // The cast assumes every factory unmarshaller produces an ImportedDataflow.
        ImportedDataflow importedDataFlow = (ImportedDataflow) unmarshaller.unmarshall(document.getDocumentElement());

        // needOverrideFTP is an instance field set by replaceVars. It is only assigned while
        // forceFTPOverride is true, so its value can carry over from an earlier call.
        if (needOverrideFTP) {
            if (ftpOverride == null) {
                // The override is created lazily on first use and then reused.
                ftpOverride = new DataflowFTPOverride();
            }
            importedDataFlow = ftpOverride.overrideFTP(importedDataFlow);
        }
        return importedDataFlow;
    }

    /**
     * Unmarshal a dataflow definition from an InputStream.
     *
     * @param dataflowStream Dataflow Content
     * @param vars Variables
     *
     * @throws ParserConfigurationException If any error occurs while parsing the document
     * @throws SAXException If any error occurs while parsing the document
     * @throws IOException If any error occurs while parsing the document
     */
    public ImportedDataflow unmarshal(InputStream dataflowStream, Map<String, String> vars) throws ParserConfigurationException, SAXException, IOException, MarshallerException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // BOMInputStream strips a leading byte-order mark before the bytes are decoded as UTF-8.
        // Without it, the mark would end up ahead of the XML declaration.
        IOUtils.copy(new BOMInputStream(dataflowStream), outputStream);
        String dataflowXML = new String(outputStream.toByteArray(),"UTF-8");
        return unmarshal(dataflowXML, vars);
    }

    /**
     * Replace any variables in the input with their values.
     *
     * @param inputString In string
     * @param vars Variables
     * @return String
     */
    private String replaceVars(String inputString, Map<String, String> vars) {
        if (inputString != null && forceFTPOverride) {
            // The check is a plain substring match on the XML before substitution. Any occurrence
            // of "ftp", in any element or value, triggers the override.
            needOverrideFTP = inputString.contains("ftp");
        }
        // Substitution uses "!" as the variable marker. A null map leaves the text unchanged.
        return (inputString != null && vars != null ? VariableSubstitution.substitute(inputString, vars, "!") : inputString);
    }
}
