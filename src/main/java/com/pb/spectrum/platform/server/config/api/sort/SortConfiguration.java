package com.pb.spectrum.platform.server.config.api.sort;

import java.io.Serializable;

/**
 * How sorts use memory and temporary files.
 */
public class SortConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Final fields with no setters, so a changed setting needs a new instance. No bounds are
     * checked here.
     */
    private final int internalCacheSize;
    private final int externalCacheSize;
    private final boolean useCompressedStream;

    /**
     * @param internalCacheSize rows sorted in memory
     * @param externalCacheSize temporary files
     * @param useCompressedStream whether temporary files are compressed
     */
    public SortConfiguration(int internalCacheSize, int externalCacheSize, boolean useCompressedStream) {
        this.internalCacheSize = internalCacheSize;
        this.externalCacheSize = externalCacheSize;
        this.useCompressedStream = useCompressedStream;
    }

    public int getInternalCacheSize() {
        return internalCacheSize;
    }

    public int getExternalCacheSize() {
        return externalCacheSize;
    }

    public boolean isUseCompressedStream() {
        return useCompressedStream;
    }
}
