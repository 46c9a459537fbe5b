package com.pb.spectrum.platform.server.config.api.dataflow;

/**
 * How a dataflow is exposed. Older dataflow XML stores the int value; 0 means not exposed.
 */
public enum ExposureType {
    /**
     * The only constant, so 0 is the only value this enum maps.
     */
    NONE(0);

    private final int value;

    ExposureType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
