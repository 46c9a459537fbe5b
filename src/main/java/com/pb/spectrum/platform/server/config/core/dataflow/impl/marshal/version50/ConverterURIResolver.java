/*
 * Resolves documents that the column mapping stylesheet references by loading href as a resource
 * from this class's class loader. The base URI is ignored, so every href must be a full classpath
 * resource name rather than a path relative to the stylesheet.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.version50;

import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * Simple resolver to load documents imported into stylesheet.
 */
class ConverterURIResolver implements URIResolver {
    @Override
    public Source resolve(String href, String base) throws TransformerException {
        if (ChannelDefinitionUnmarshaller50.log.isTraceEnabled()) {
            ChannelDefinitionUnmarshaller50.log.trace("Resolving document: " + href);
        }

        InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(href);

        return new StreamSource(inputStream);
    }
}
