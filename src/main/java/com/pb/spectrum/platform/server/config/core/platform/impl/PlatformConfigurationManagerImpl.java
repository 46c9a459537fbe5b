/*
 * Serves platform version and cluster details by reading from injected collaborators, and
 * implements both the platform configuration manager and PlatformInfo. All setters must run before
 * start and before any getter, since every method dereferences its collaborator without a null
 * check. start registers the platform configuration ACL type, which the READ checks on the getters
 * refer to. getVersionGroups builds fixed server, system and service groups, then adds the runtime
 * group only when the cluster has members. The gateway and cluster getters copy or return values
 * held by the injected ClusterInfo.
 */
package com.pb.spectrum.platform.server.config.core.platform.impl;

import com.g1.dcg.component.VersionInfo;
import com.pb.spectrum.api.platform.PlatformInfo;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.CommonSystemUtils;
import com.pb.spectrum.platform.server.common.cluster.AgentRuntimeIdentifier;
import com.pb.spectrum.platform.server.common.cluster.ClusterInfo;
import com.pb.spectrum.platform.server.common.cluster.ClusterManager;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.deploy.car.stage.Version;
import com.pb.spectrum.platform.server.config.api.platform.PlatformGatewayConfiguration;
import com.pb.spectrum.platform.server.config.api.platform.VersionGroup;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.platform.PlatformConfigurationManager;
import com.pb.spectrum.platform.server.config.core.stage.StageConfigurationManager;
import com.pb.spectrum.platform.server.runtime.api.platform.PlatformRuntimeProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.prepost.PreAuthorize;

/**
 * Platform configuration manager implementation
 */
@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=PlatformConfigurationManager", description = "Platform Configuration Manager")
public class PlatformConfigurationManagerImpl implements PlatformConfigurationManager, PlatformInfo
{

	/** The logger */
	private static final Log log = LogFactory.getLog(PlatformConfigurationManager.class);

	/**
	 * Titles of the version groups, which getServerGroup, getSystemGroup and getServiceGroup
	 * attach to their lists.
	 */
	private static final String SERVER_INFO_LABEL = "Server Information";
	private static final String SYSTEM_INFO_LABEL = "System Information";
	private static final String SERVICE_INFO_LABEL = "Service Information";

	private static final String SERVER_LABEL = "Server";
	private static final String JAVA_LABEL = "Java";
	private static final String JAVA_VENDOR_LABEL = "Java Vendor";
	private static final String OS_LABEL = "OS";
	private static final String OS_NAME_LABEL = "OS Name";

	/**
	 * JVM system property keys read in getSystemGroup; System.getProperty returns null for any key
	 * that is not set.
	 */
	private static final String JAVA_VENDOR_PROPERTY = "java.vendor";
	private static final String JAVA_VERSION_PROPERTY = "java.version";
	private static final String OS_NAME_PROPERTY = "os.name";
	private static final String OS_VERSION_PROPERTY = "os.version";

	/** The internal stage configuration manager */
	private StageConfigurationManager stageConfigManager;

	/** The internal runtime provider */
	private PlatformRuntimeProvider platformRuntimeProvider;

	/** The internal acl manager */
	private AclConfigurationManager aclConfigurationManager;

	/** The cluster manager */
	private ClusterManager clusterManager;

	/** The cluster info */
	private ClusterInfo clusterInfo;

	/**
	 * Set the injected stage configuration manager
	 * 
	 * @param configManager
	 *            the stage configuration manager
	 */
	public void setStageConfigurationManager(StageConfigurationManager configManager)
	{
		// Read by getServiceGroup, so getVersionGroups throws a NullPointerException if this was
		// never injected.
		this.stageConfigManager = configManager;
	}

	/**
	 * Set the injected runtime provider
	 * 
	 * @param runtimeProvider
	 *            the runtime provider
	 */
	public void setPlatformRuntimeProvider(PlatformRuntimeProvider runtimeProvider)
	{
		this.platformRuntimeProvider = runtimeProvider;
	}

	/**
	 * Set the acl configuration manager
	 * 
	 * @param configMgr
	 *            the configuration manager
	 */
	public void setAclConfigurationManager(AclConfigurationManager configMgr)
	{
		this.aclConfigurationManager = configMgr;
	}

	/**
	 * Set the cluster manager
	 * 
	 * @param mgr
	 *            the cluster manager
	 */
	public void setClusterManager(ClusterManager mgr)
	{
		this.clusterManager = mgr;
	}

	/**
	 * Set the cluster info
	 * 
	 * @param clusterInfo
	 *            the cluster info
	 */
	public void setClusterInfo(ClusterInfo clusterInfo)
	{
		this.clusterInfo = clusterInfo;
	}

	/**
	 * Must run after setAclConfigurationManager, because it calls the ACL manager directly.
	 */
	@SystemMethod
	public void start()
	{
		// register the acl type
		aclConfigurationManager.registerType(PLATFORM_CONFIG_ACL_TYPE, 1, true);
	}

	/**
	 * Returns the same node identifier whose agent runtime id getInstanceIdentifier exposes.
	 */
	@PreAuthorize("hasDefaultPermission('Platform.System Platform Configuration', 'READ')")
	public AgentRuntimeIdentifier getAgentRuntimeIdentifier()
	{
		return clusterManager.getNodeIdentifier();
	}

	@Override
	@ManagedAttribute(description = "Retrieve Version Information")
	@PreAuthorize("hasDefaultPermission('Platform.System Platform Configuration', 'READ')")
	public List<VersionGroup> getVersionGroups()
	{
		// The list order is fixed: server, system and service groups first, and the runtime group,
		// when added, always last.
		List<VersionGroup> groups = new ArrayList<VersionGroup>();
		groups.add(getServerGroup());
		groups.add(getSystemGroup());
		groups.add(getServiceGroup());
		// The try wraps both the member lookup and the runtime call, so a failure in either still
		// returns the three local groups instead of failing the request. With no cluster members
		// the result has 3 groups; with members and a working runtime it has 4.
		try
		{
			// only try to obtain this info from the runtime if there are
			// cluster members
			if (clusterManager.listMembers().size() > 0)
			{
				groups.add(platformRuntimeProvider.getVersionGroup());
			}
		}
		catch(Exception e)
		{
			// The exception is logged at warn level and not rethrown, so callers cannot tell a
			// missing runtime group from a failed lookup.
			log.warn("Unable to obtain runtime status information", e);
		}
		return groups;
	}

	/**
	 * Get the server version group
	 * 
	 * @return the server version group
	 */
	private VersionGroup getServerGroup()
	{
		// the version is the current spectrum version
		VersionInfo versionInfo = new VersionInfo(SERVER_LABEL, CommonSystemUtils.DISPLAY_VERSION);
		// The server group always holds exactly one entry, built from the display version
		// constant.
		List<VersionInfo> versionInfos = new ArrayList<VersionInfo>();
		versionInfos.add(versionInfo);
		return new VersionGroup(SERVER_INFO_LABEL, versionInfos);
	}

	/**
	 * Get the system version group
	 * 
	 * @return the system version group
	 */
	private VersionGroup getSystemGroup()
	{
		// Starts with capacity 0 and grows on add; it ends with exactly two entries, Java and OS,
		// in that order.
		List<VersionInfo> versionInfos = new ArrayList<VersionInfo>(0);

		// get the java information
		VersionInfo versionInfo = new VersionInfo(JAVA_LABEL, System.getProperty(JAVA_VERSION_PROPERTY));
		versionInfo.addAttribute(JAVA_VENDOR_LABEL, System.getProperty(JAVA_VENDOR_PROPERTY));
		versionInfos.add(versionInfo);

		// get the os information
		versionInfo = new VersionInfo(OS_LABEL, System.getProperty(OS_VERSION_PROPERTY));
		versionInfo.addAttribute(OS_NAME_LABEL, System.getProperty(OS_NAME_PROPERTY));
		versionInfos.add(versionInfo);

		return new VersionGroup(SYSTEM_INFO_LABEL, versionInfos);
	}

	/**
	 * Get the service version group
	 * 
	 * @return the service version group
	 */
	private VersionGroup getServiceGroup()
	{
		// Only stages flagged as services are listed; other stages are skipped, so the group can
		// be empty.
		Collection<StageMetadata> stages = stageConfigManager.getStages();

		List<VersionInfo> versionInfos = new ArrayList<VersionInfo>();
		VersionInfo versionInfo = null;
		Version version = null;
		for(StageMetadata stage : stages)
		{
			if(stage.isService())
			{
				version = stage.getVersion();
				// The version text is empty when the stage has no Version or its inner version is
				// null, and otherwise comes from Version.toString(). For example, a service stage
				// with a null Version yields its name paired with "".
				versionInfo = new VersionInfo(stage.getName(), version != null && version.getVersion() != null ? version.toString() : "");
				versionInfos.add(versionInfo);
			}
		}
		return new VersionGroup(SERVICE_INFO_LABEL, versionInfos);
	}

	/**
	 * Returns the same runtime address that getPlatformGatewayConfiguration puts in its runtime
	 * host.
	 */
	@PreAuthorize("hasDefaultPermission('Platform.System Platform Configuration', 'READ')")
	public String getRuntimeHostname()
	{
		return clusterInfo.getRuntimeAddress();
	}

	@PreAuthorize("hasDefaultPermission('Platform.System Platform Configuration', 'READ')")
	public int getRuntimePort()
	{
		return clusterInfo.getRuntimePort();
	}

	/**
	 * Uses hasPermission with the 'platform' target rather than hasDefaultPermission, and returns
	 * the injected instance itself, so callers share this object.
	 */
	@ManagedAttribute(description = "Cluster information")
	@PreAuthorize("hasPermission('platform', 'Platform.System Platform Configuration', 'READ')")
	public ClusterInfo getClusterInfo()
	{
		return clusterInfo;
	}

	@ManagedAttribute(description = "Retrieve Platform Gateway Information")
	@PreAuthorize("hasDefaultPermission('Platform.System Platform Configuration', 'READ')")
	public PlatformGatewayConfiguration getPlatformGatewayConfiguration()
	{
		// Builds a new configuration on each call from the current ClusterInfo values, so later
		// changes to ClusterInfo show up on the next call but not in configurations already
		// returned.
		PlatformGatewayConfiguration config = new PlatformGatewayConfiguration();
		config.setConfigurationHost(clusterInfo.getConfigurationAddress());
		config.setConfigurationPort(clusterInfo.getConfigurationPort());
		config.setTransactionHost(clusterInfo.getTransactionAddress());
		config.setTransactionPort(clusterInfo.getTransactionPort());

		config.setRuntimeHost(clusterInfo.getRuntimeAddress());
		config.setRuntimePort(clusterInfo.getRuntimePort());

		config.setClusterEnabled(clusterInfo.isClusterEnabled());

		return config;
	}

	/**
	 * Carries no PreAuthorize annotation, unlike getAgentRuntimeIdentifier, though both read the
	 * same node identifier.
	 */
	@Override
	public String getInstanceIdentifier()
	{
		return this.clusterManager.getNodeIdentifier().getAgentRuntimeId();
	}

	/**
	 * This method and the two cluster getters below delegate straight to ClusterInfo with no
	 * permission annotation.
	 */
	@Override
	public boolean isClusterEnabled()
	{
		return clusterInfo.isClusterEnabled();
	}

	@Override
	public List<String> getClusterSeeds()
	{
		return clusterInfo.getClusterSeeds();
	}

	@Override
	public String getClusterAddress()
	{
		return clusterInfo.getClusterAddress();
	}
}
