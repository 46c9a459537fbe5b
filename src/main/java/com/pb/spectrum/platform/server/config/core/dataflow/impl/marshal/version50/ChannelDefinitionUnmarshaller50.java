/*
 * Turns a version 5.0 channel element into a DataflowChannelDefinition that holds the channel id
 * and its field transformers. When the channel contains any column_mappings element, the whole
 * channel element is run through a classpath XSL stylesheet. The resulting XML becomes the
 * settings of one transformer named columnMapping; otherwise the transformer list is empty.
 * ConverterErrorListener and ConverterURIResolver are plugged into that transform and log through
 * the logger declared here.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.version50;

import com.g1.cdq.util.XMLUtil;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.common.api.transformer.FieldTransformerDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowChannelDefinition;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.ChannelDefinitionUnmarshaller;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * @see ChannelDefinitionUnmarshaller
 */
public class ChannelDefinitionUnmarshaller50 extends ChannelDefinitionUnmarshaller {
    /**
     * Shared with ConverterErrorListener and ConverterURIResolver, which write their trace
     * messages through it.
     */
    protected static final Log log = LogFactory.getLog(ChannelDefinitionUnmarshaller50.class);

    private static final String COLUMN_MAPPING = "columnMapping";
    /**
     * Classpath resource name read through the class loader, so it has no leading slash.
     */
    private static final String STYLESHEET_LOCATION = "com/pb/spectrum/platform/server/config/core/dataflow/impl/marshal/version50/convertColumnMapping.xsl";

    /* (non-Javadoc)
     * @see com.g1.cdq.util.xml.Unmarshaller#unmarshall(org.w3c.dom.Node)
     */
    @Override
    public DataflowChannelDefinition unmarshall(Node rootNode) throws MarshallerException {
        DataflowChannelDefinition channel = new DataflowChannelDefinition();

        // The cast needs an Element, and an absent id attribute gives an empty string, per DOM,
        // not null.
        channel.setChannelId(((Element) rootNode).getAttribute("id"));

        List<FieldTransformerDefinition> fieldTransformerDefinitions = unmarshallTransformers(rootNode);
        channel.setFieldTransformers(fieldTransformerDefinitions);

        return channel;
    }

    /**
     * Column mapping transformers from version 5.0 of the schema are converted into a single column mapping transformer.
     *
     * @see com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.ChannelDefinitionUnmarshaller#unmarshallTransformers(org.w3c.dom.Node)
     */
    @Override
    protected List<FieldTransformerDefinition> unmarshallTransformers(Node rootElement) throws MarshallerException {
        // getElementsByTagName searches all descendants, so a column_mappings element at any depth
        // triggers conversion; with none, an immutable empty list is returned and no stylesheet is
        // loaded.
        if (((Element) rootElement).getElementsByTagName(ChannelDefinitionXML50.COLUMN_MAPPINGS).getLength() == 0) {
            return Collections.emptyList();
        }

        try {
            InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(STYLESHEET_LOCATION);

            /*
             * Load and compile the stylesheet. From the TrAX package, the Transformer is the executable object
             */
            Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(inputStream));
            // Set on the transformer, the listener sees transform-time problems, and because it
            // rethrows warnings too, any warning aborts the conversion.
            transformer.setErrorListener(new ConverterErrorListener());
            // Lets the stylesheet's imports and includes load from the classpath.
            transformer.setURIResolver(new ConverterURIResolver());

            DOMResult result = new DOMResult();
            // The whole channel element is the input, not just its column_mappings child.
            transformer.transform(new DOMSource(rootElement), result);

            // Convert back the result, and extract the String from it
            String settingsXML = XMLUtil.asXML(result.getNode());

            FieldTransformerDefinition fieldTransformerDefinition = new FieldTransformerDefinition();
            fieldTransformerDefinition.setName(COLUMN_MAPPING);
            fieldTransformerDefinition.setSettings(settingsXML);

            List<FieldTransformerDefinition> transformerDefinitions = new ArrayList<FieldTransformerDefinition>();
            transformerDefinitions.add(fieldTransformerDefinition);

            return transformerDefinitions;
        } catch (TransformerException e) {
            // Also covers stylesheet compile failures, since TransformerConfigurationException
            // extends TransformerException.
            throw new MarshallerException(e);
        }
    }

}
