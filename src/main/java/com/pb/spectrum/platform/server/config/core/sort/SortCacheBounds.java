package com.pb.spectrum.platform.server.config.core.sort;

import javax.xml.bind.annotation.XmlType;

/**
 * The largest and smallest allowed size of a sort cache.
 */
@XmlType(name = "SortCacheBounds")
public class SortCacheBounds {

    private int max;
    private int min;

    public SortCacheBounds() {
    }

    /**
     * Max comes before min, and nothing checks that min is at most max.
     */
    public SortCacheBounds(int max, int min) {
        this.max = max;
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }
}
