// Stand-in for the platform's PlatformInfo: what deployed modules may know of the server they run on
// - its instance id and how it is clustered.
package com.pb.spectrum.api.platform;

import java.util.List;

public interface PlatformInfo {

    String getInstanceIdentifier();

    boolean isClusterEnabled();

    List<String> getClusterSeeds();

    String getClusterAddress();
}
