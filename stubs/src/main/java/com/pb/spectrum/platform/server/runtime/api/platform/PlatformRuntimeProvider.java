// Stand-in for the platform's PlatformRuntimeProvider: the version details of the runtime. The
// runtime is not rebuilt: it is taken to run in this process, at the local host name and the port of
// the setting config.runtime.port (default 8080), as ClusterInfo gives them.
package com.pb.spectrum.platform.server.runtime.api.platform;

import com.g1.dcg.component.VersionInfo;
import com.pb.spectrum.platform.server.common.CommonSystemUtils;
import com.pb.spectrum.platform.server.common.cluster.ClusterInfo;
import com.pb.spectrum.platform.server.config.api.platform.VersionGroup;

import java.util.ArrayList;
import java.util.List;

public class PlatformRuntimeProvider {

    /** @return the group "Runtime Information": the runtime's version, with its host and port */
    public VersionGroup getVersionGroup() {
        ClusterInfo clusterInfo = new ClusterInfo();
        VersionInfo runtime = new VersionInfo("Runtime", CommonSystemUtils.DISPLAY_VERSION);
        runtime.addAttribute("Host", clusterInfo.getRuntimeAddress());
        runtime.addAttribute("Port", String.valueOf(clusterInfo.getRuntimePort()));
        List<VersionInfo> versionInfos = new ArrayList<>();
        versionInfos.add(runtime);
        return new VersionGroup("Runtime Information", versionInfos);
    }
}
