/*
 * Receives problems raised while the column mapping stylesheet runs. Every callback logs the
 * exception at trace level through ChannelDefinitionUnmarshaller50's logger and then rethrows it,
 * so warnings, recoverable errors and fatal errors all stop the transform alike.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.version50;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

/**
 * Simple listener for errors while converting the dataflow to the new schema.
 */
class ConverterErrorListener implements ErrorListener {

    @Override
    public void warning(TransformerException exception) throws TransformerException {
        if (ChannelDefinitionUnmarshaller50.log.isTraceEnabled()) {
            ChannelDefinitionUnmarshaller50.log.trace("Warning during transform", exception);
        }
        // Rethrowing sends the exception to unmarshallTransformers, which wraps it in a
        // MarshallerException.
        throw exception;
    }

    @Override
    public void error(TransformerException exception) throws TransformerException {
        if (ChannelDefinitionUnmarshaller50.log.isTraceEnabled()) {
            ChannelDefinitionUnmarshaller50.log.trace("Error during transform", exception);
        }
        throw exception;
    }

    @Override
    public void fatalError(TransformerException exception) throws TransformerException {
        if (ChannelDefinitionUnmarshaller50.log.isTraceEnabled()) {
            ChannelDefinitionUnmarshaller50.log.trace("FatalError during transform", exception);
        }
        throw exception;
    }

}
