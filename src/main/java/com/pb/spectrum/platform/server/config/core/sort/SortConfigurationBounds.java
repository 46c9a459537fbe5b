/*
 * Pairs the bounds for the in-memory sort cache and the temp-file cache so both can be sent as one
 * XML-mapped value.
 */
package com.pb.spectrum.platform.server.config.core.sort;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "SortConfigurationBounds")
public class SortConfigurationBounds {
    
    private SortCacheBounds     internalBounds;
    private SortCacheBounds     externalBounds;
    
    /**
     * The no-arg constructor leaves both bounds null; JAXB needs it to build the object before
     * filling fields through the setters.
     */
    public SortConfigurationBounds() {
    }

    public SortConfigurationBounds(SortCacheBounds internal, SortCacheBounds external) {
       internalBounds = internal;
       externalBounds = external;
    }

    public SortCacheBounds getInternalBounds() {
       return internalBounds;
    }

    public SortCacheBounds getExternalBounds() {
       return externalBounds;
    }

    public void setInternalBounds( SortCacheBounds internalBounds ) {
       this.internalBounds = internalBounds;
    }

    public void setExternalBounds( SortCacheBounds externalBounds ) {
       this.externalBounds = externalBounds;
    }
    
    

}
