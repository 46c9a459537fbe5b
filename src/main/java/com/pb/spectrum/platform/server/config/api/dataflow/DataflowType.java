package com.pb.spectrum.platform.server.config.api.dataflow;

/**
 * The kind of a dataflow. The int value is what the dataflow XML stores; 0 is Subflow, the type a
 * new dataflow definition has.
 */
public enum DataflowType {
    /**
     * Each number is given explicitly, so reordering the constants leaves stored values unchanged;
     * changing a number changes how stored XML is read.
     */
    Subflow(0), Job(1), Service(2), Child(3);

    private final int value;

    DataflowType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return the type with that value
     * @throws IllegalArgumentException if no type has that value
     */
    public static DataflowType getType(int value) {
        // Linear search over the constants: 2 gives Service, while 4 or -1 throws.
        for (DataflowType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown dataflow type value: " + value);
    }
}
