// Stand-in for the platform's common.CommonSystemUtils: system information read from system
// properties.
package com.pb.spectrum.platform.server.common;

import java.io.File;

public class CommonSystemUtils {

    /**
     * @return the absolute path named by the system property, or null where it is not set
     */
    public static String getPath(String property) {
        String value = System.getProperty(property);
        return value == null ? null : new File(value).getAbsolutePath();
    }
}
