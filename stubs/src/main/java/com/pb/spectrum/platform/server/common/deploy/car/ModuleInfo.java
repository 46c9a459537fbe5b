// Stand-in for the platform's ModuleInfo: the folder of a deployed module, which dataflow templates
// name as ${module.dir}.
package com.pb.spectrum.platform.server.common.deploy.car;

public class ModuleInfo {

    private final String modulePath;

    public ModuleInfo(String modulePath) {
        this.modulePath = modulePath;
    }

    public String getModulePath() {
        return modulePath;
    }
}
