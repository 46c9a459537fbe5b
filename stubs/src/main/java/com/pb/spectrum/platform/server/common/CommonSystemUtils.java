// Stand-in for the platform's common.CommonSystemUtils: system information read from system
// properties.
package com.pb.spectrum.platform.server.common;

import java.io.File;

public class CommonSystemUtils {

    /** The version of this server, from the setting config.server.version. */
    public static final String VERSION = System.getProperty("config.server.version", "1.0");

    /** The version of this server as shown to people, from the setting config.server.displayVersion; VERSION if unset. */
    public static final String DISPLAY_VERSION = System.getProperty("config.server.displayVersion", VERSION);

    /** The folder of installed modules, from the setting config.modules.dir. */
    public static final String MODULES_DIR = new File(System.getProperty("config.modules.dir", "modules")).getAbsolutePath();

    /**
     * @return the absolute path named by the system property, or null where it is not set
     */
    public static String getPath(String property) {
        String value = System.getProperty(property);
        return value == null ? null : new File(value).getAbsolutePath();
    }
}
