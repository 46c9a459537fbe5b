package com.pb.spectrum.platform.server.config.api.viewarchive;

import java.util.List;

/**
 * Read side of the view archive registrations.
 */
public interface ViewArchiveConfigurationProvider {

    /**
     * @return one registration per archive name
     */
    List<ViewArchiveRegistration> getRegisteredViewArchives();

    /**
     * @return the registration of the named archive by the server with the given id, or null
     */
    ViewArchiveRegistration getViewArchive(String name, String serverId);
}
