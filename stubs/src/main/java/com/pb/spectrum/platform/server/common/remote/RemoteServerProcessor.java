// Stand-in for the platform's RemoteServerProcessor: mirrors what a remote server offers into this
// server's registries when the server is added, updated or removed.
package com.pb.spectrum.platform.server.common.remote;

import com.pb.spectrum.platform.server.common.api.SpectrumException;

public interface RemoteServerProcessor {

    void processAddEntry(RemoteServerEntry entry) throws SpectrumException;

    void processUpdateEntry(RemoteServerEntry currentEntry, RemoteServerEntry newEntry) throws SpectrumException;

    void processRemoveEntry(RemoteServerEntry entry) throws SpectrumException;
}
