// Stand-in for the platform's Backupable: something that can write a backup of itself.
package com.pb.spectrum.platform.server.common.backup;

public interface Backupable {

    void backup() throws Exception;
}
