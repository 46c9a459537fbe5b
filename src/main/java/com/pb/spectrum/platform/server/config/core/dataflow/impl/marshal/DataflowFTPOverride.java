/*
 * Walks every stage of an imported dataflow, going into child dataflow definitions to any depth.
 * For each stage whose name is in the fixed set, it parses the settings XML into a DOM, rewrites
 * ftp protocol values to esfile, and stores the re-serialized XML back on the stage. The
 * ImportedDataflow is changed in place, and the same instance is returned.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.XMLUtil;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.ImportedDataflow;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Replaces the "ftp" protocol with "esfile" in the settings of file based stages.
 */
public class DataflowFTPOverride
{
    private static String PROTOCOL = "protocol";
    private static String SHEMAPROTOCOL = "schemaProtocol";
    private static String FTP = "ftp";
    private static String ESFILE = "esfile";

    /**
     * Names of the stages whose settings are rewritten. The match is exact and case-sensitive, so
     * "Source" would not be processed.
     */
    private Set<String> stages;

    /**
     * Package-private, so only code in this package can create an override.
     */
    DataflowFTPOverride()
    {
        stages = new HashSet<>();
        stages.add("source");
        stages.add("sink");
        stages.add("xmlsource");
        stages.add("xmlsink");
        stages.add("hl7source");
        stages.add("spreadsheetsource");
        stages.add("spreadsheetsink");
        stages.add("variableformatsource");
        stages.add("variableformatsink");
        stages.add("orcfilewriter");
        stages.add("orcfilereader");
        stages.add("sequencefilereader");
        stages.add("sequencefilewriter");
    }

    public ImportedDataflow overrideFTP(ImportedDataflow importedDataflow)
            throws ParserConfigurationException, SAXException, IOException
    {
        processDataFlow(importedDataflow.getDataflow());
        return importedDataflow;
    }

    private void processDataFlow(DataflowVersionDefinition dataflow)
            throws ParserConfigurationException, SAXException, IOException
    {
        for (DataflowStageDefinition stage : dataflow.getStages())
        {
            if (stage.getChildDataflowVersionDefinition() != null)
            {
                // A child dataflow is processed before the stage's own settings are checked.
                processDataFlow(stage.getChildDataflowVersionDefinition());
            }
            if (stages.contains(stage.getStageName()))
            {
                // Parse failures on the settings come out as the declared
                // ParserConfigurationException, SAXException or IOException.
                Document document = XMLUtil.createDocument(stage.getSettings());

                processChildrenNodes(document.getChildNodes());
                // The settings are replaced with the re-serialized document even when no protocol
                // value was changed.
                stage.setSettings(XMLUtil.asXML(document));
            }
        }
    }

    private void processChildrenNodes(NodeList list)
            throws ParserConfigurationException, SAXException, IOException
    {
        if(list==null)
        {
            // Ends the recursion for nodes that return no child list.
            return;
        }
        int count = list.getLength();
        for (int i = 0; i < count; i++)
        {
            // Depth first: a node's descendants are handled before the node itself.
            processChildrenNodes(list.item(i).getChildNodes());

            // Only a protocol or schemaProtocol node whose first child's value is exactly "ftp" is
            // matched. For example, <protocol>ftp</protocol> becomes <protocol>esfile</protocol>,
            // while "FTP" or " ftp" is left alone.
            if(list.item(i).getNodeName()!=null && ((list.item(i).getNodeName().equals(PROTOCOL) || list.item(i).getNodeName().equals(SHEMAPROTOCOL))) && list.item(i).getFirstChild()!=null && list.item(i).getFirstChild().getNodeValue().equals(FTP))
            {
                list.item(i).getFirstChild().setNodeValue(ESFILE);
            }
        }
    }
}
