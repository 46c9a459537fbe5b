package com.pb.spectrum.platform.server.config.core.deploy.dataflow;

import com.pb.spectrum.platform.server.config.core.dataflow.impl.ImportedDataflow;

import java.net.URL;

/**
 * DataflowImportSpecification holds an imported dataflow definition
 * together with its url.
 */
public class DataflowImportSpecification
{
    private URL url;
    private ImportedDataflow dataflow;
    
    /**
     * Holds a dataflow together with the URL it came from.
     */
    DataflowImportSpecification(URL url, ImportedDataflow dataflow)
    {
        this.url = url;
        this.dataflow = dataflow;
    }
    
    /**
     * Get the url of the imported dataflow.
     * @return url
     */
    public URL getUrl()
    {
        return this.url;
    }
    
    /**
     * Get the imported dataflow.
     * @return dataflow definition
     */
    public ImportedDataflow getDataflow()
    {
        return this.dataflow;
    }
}
