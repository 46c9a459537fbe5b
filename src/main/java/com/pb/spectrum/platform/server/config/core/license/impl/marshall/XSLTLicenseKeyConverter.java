package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.core.license.ConverterException;
import com.pb.spectrum.platform.server.config.core.license.LicenseKeyConverter;

import java.io.InputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

/**
 * XSLT-based implementation of LicenseKeyConverter. This implementation is constructed with
 * an XSLT stylesheet document, and uses this to convert input documents to output documents.
 */
public class XSLTLicenseKeyConverter implements LicenseKeyConverter {
    protected static Log log = LogFactory.getLog(XSLTLicenseKeyConverter.class);

    /**
     * Null until setStylesheet runs, so the no-arg constructor leaves convert unusable until a
     * stylesheet is set. A Transformer is not thread-safe, so concurrent convert calls on one
     * instance share it.
     */
    private Transformer transformer;

    /**
     * Constructs a new XSLT converter.
     */
    public XSLTLicenseKeyConverter() {
    }

    /**
     * Constructs a converter, using the specified XSLT document.
     *
     * @param stylesheet path to XSLT stylesheet.
     * @throws javax.xml.transform.TransformerConfigurationException
     *          if an exception occurs in configuring a transformer.
     */
    public XSLTLicenseKeyConverter(String stylesheet) throws TransformerConfigurationException {
        setStylesheet( stylesheet );
    }

    /**
     * Sets the XSLT stylesheet for this converter.
     *
     * @param stylesheet path to XSLT stylesheet.
     * @throws javax.xml.transform.TransformerConfigurationException
     *          if an exception occurs in configuring a transformer.
     */
    public void setStylesheet(String stylesheet) throws TransformerConfigurationException {
        // The path is resolved against the class loader, so it is a classpath resource name
        // without a leading slash; an unknown name gives a null stream.
        InputStream inputStream = getClass().getClassLoader().getResourceAsStream( stylesheet );

        transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(inputStream));
        // Listener and resolver are attached after creation, so they affect transforms only, not
        // errors raised while compiling the stylesheet.
        transformer.setErrorListener( new ConverterErrorListener() );
        transformer.setURIResolver( new ConverterURIResolver() );
    }

    /** {@inheritDoc} */
    @Override
    public Document convert(Document document) throws ConverterException {
        try {
            DOMResult result = new DOMResult();
            transformer.transform(new DOMSource(document), result);
            // An empty DOMResult makes the transformer create a new Document, so the cast holds
            // and the input document is left untouched.
            return (Document) result.getNode();
        } catch (TransformerException e) {
            throw new ConverterException("Exception while converting document", e);
        }
    }
}
