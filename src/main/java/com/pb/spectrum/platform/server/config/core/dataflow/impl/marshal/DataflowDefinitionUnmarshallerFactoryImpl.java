package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.pb.spectrum.platform.server.config.core.dataflow.DataflowDefinitionUnmarshallerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides version specific instances of DataflowDefinitionUnmarshaller.
 */
public class DataflowDefinitionUnmarshallerFactoryImpl implements DataflowDefinitionUnmarshallerFactory
{
    /**
     * Keyed by dataflow version; starts empty, so every lookup fails until the map is injected.
     */
    private Map<String, DataflowDefinitionUnmarshaller> unmarshallers = new HashMap<>();

    /**
     * Set Unmarshallers. The Key for the Map is the Dataflow Version.
     * 
     * @param unmarshallers
     */
    public void setUnmarshallers(Map<String, DataflowDefinitionUnmarshaller> unmarshallers)
    {
        this.unmarshallers = unmarshallers;
    }

    /**
     * From the version number find the DataflowDefinitionUnmarshaller
     * 
     * @param version dataflow version
     */
    @Override
    public DataflowDefinitionUnmarshaller getUnmarshaller(String version)
    {
        DataflowDefinitionUnmarshaller unmarshaller = unmarshallers.get(version);
        if (unmarshaller == null)
        {
            throw new IllegalArgumentException("Unable to find marshaller for version [" + version + "] dataflow");
        }
        return unmarshaller;
    }
}
