/*
 * Deletes the access control entry under the "Platform.Job" resource type for the dataflow being
 * cleaned up. The ACL manager must be set through the setter before cleanup runs.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowCleanup;

public class JobAclDataflowCleanup implements DataflowCleanup {

    private AclConfigurationManager aclConfigurationManager;

    public JobAclDataflowCleanup() {
    }

    public void setAclConfigurationManager(AclConfigurationManager aclConfigurationManager) {
        this.aclConfigurationManager = aclConfigurationManager;
    }

    @Override
    public void cleanup(DataflowVersionDefinition dataflowVersionDefinition) {
        // The dataflow name is the only key passed; its version plays no part.
        aclConfigurationManager.deleteAce("Platform.Job", dataflowVersionDefinition.getName());
    }
}
