/*
 * Keeps the monitor settings in a single MonitorConfiguration held in an EntityCache under id "1",
 * which is created with defaults on first read. Each change reads that object, modifies it and
 * puts it back into the cache. The included flow names and the StageUsage monitor are kept in
 * step: a non-empty set given to setIncludedFlowNames enables StageUsage and an empty one disables
 * it. Several operations are also exposed through JMX.
 */
package com.pb.spectrum.platform.server.config.core.monitors.impl;

import com.pb.spectrum.api.cache.EntityCache;
import com.pb.spectrum.platform.server.config.api.monitors.MonitorConfiguration;
import com.pb.spectrum.platform.server.config.api.monitors.MonitorType;
import com.pb.spectrum.platform.server.config.core.monitors.MonitorConfigurationManager;

import java.util.HashSet;
import java.util.Set;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * Registers under this object name so the annotated operations and attributes can be invoked over
 * JMX.
 */
@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=MonitorConfigurationManager", description = "Configuration for enabling/disabling monitors" )
public class MonitorConfigurationManagerImpl implements MonitorConfigurationManager {

	/**
	 * Holds the one configuration object; all reads and writes go through getMonitorConfiguration
	 * and setMonitorConfiguration.
	 */
	private EntityCache<String, MonitorConfiguration> cache;

	public void setCache( EntityCache<String, MonitorConfiguration> cache )
	{
		this.cache = cache;
	}

	public void start()
	{
		// Reading the configuration once at startup creates and caches the default object if it is
		// absent.
		this.getMonitorConfiguration();
	}

	@Override public void setIncludedFlowNames( Set<String> flows )
	{
		// Copies into a new set so later changes to the caller's set do not reach the stored
		// configuration.
		final Set<String> includedFlows = new HashSet<String>();
		// A null argument stores an empty set but leaves StageUsage as it is, unlike an empty set,
		// which disables it.
		if(flows == null) {
			// nothing to add; an empty set of included names is stored
		} else {
			includedFlows.addAll( flows );
			// When specific names are present the ALL_FLOWS marker is dropped: {ALL_FLOWS, "a"} is
			// stored as {"a"} with StageUsage enabled, while {ALL_FLOWS} alone is kept.
			if(includedFlows.size() > 1){
				includedFlows.remove( MonitorConfiguration.ALL_FLOWS );
			}

			if(includedFlows.size() > 0){
				enableFlowMonitors( true );
			} else {
				enableFlowMonitors( false );
			}
		}

        // Fetched after enableFlowMonitors has stored its change, so this write keeps the
        // StageUsage setting just made.
        MonitorConfiguration config = getMonitorConfiguration();
		config.setIncludedFlows( includedFlows );
		setMonitorConfiguration( config );
	}

	@Override public Set<String> getIncludedFlowNames() { return this.getMonitorConfiguration().getIncludedFlows(); }

	@ManagedOperation(description = "Enable/disable specified monitor")
	@ManagedOperationParameters({@ManagedOperationParameter(name = "monitorName", description = "String name of monitor (StageUsage, ServiceRequest)"),
	                             @ManagedOperationParameter(name = "enabled", description = "true to enable, false to disable")})
	public void setEnabled( String monitorName, boolean enabled )
	{
		// valueOf throws IllegalArgumentException for a name that is not a MonitorType constant;
		// names are case-sensitive.
		final MonitorType monitor = MonitorType.valueOf( monitorName );
		this.setEnabled( monitor, enabled);
		if ( monitor != MonitorType.StageUsage ) {
			return;
		}
		// Enabling StageUsage through JMX also resets the included flows to all flows; disabling
		// clears them, which turns StageUsage off as well.
		final Set<String> includedNames = new HashSet<String>();
		if(enabled){
			includedNames.add( MonitorConfiguration.ALL_FLOWS );
		}
		this.setIncludedFlowNames( includedNames );
	}

	@ManagedOperation(description = "Get status of specified monitor")
	@ManagedOperationParameters({@ManagedOperationParameter(name = "monitorName", description = "String name of monitor (StageUsage, ServiceRequest)")})
	public boolean isEnabled( String monitorName )
	{
		return isEnabled( MonitorType.valueOf( monitorName ) );
	}

	@Override
	@ManagedAttribute(description = "Determine if monitoring for preview/inspection is enabled" )
	public boolean getPreviewTrackingEnabled(){
		return this.getMonitorConfiguration().isPreviewMonitorEnabled();
	}

	@ManagedAttribute(description = "Enable/Disable monitoring for preview/inspection" )
	public void setPreviewTrackingEnabled( boolean isEnabled ){
		final MonitorConfiguration config = getMonitorConfiguration();
		config.setPreviewMonitorEnabled( isEnabled );
		this.setMonitorConfiguration( config );
	}

	@Override
	public boolean isEnabled( MonitorType monitor )
	{
		return getMonitorConfiguration().isEnabled( monitor );
	}

	@Override
	public void setEnabled( MonitorType monitor, boolean enabled )
	{
        MonitorConfiguration config = getMonitorConfiguration();
		if ( enabled )
		{
			// Changes the set of the fetched configuration, then puts the whole object back so the
			// cache holds the change.
			config.getEnabledMonitors().add( monitor );
		}
		else
		{
			config.getEnabledMonitors().remove( monitor );
		}
		setMonitorConfiguration( config );
	}

    @ManagedAttribute(description="Return enabled monitors" )
	@Override
	public Set<MonitorType> getEnabledMonitors()
	{
		return getMonitorConfiguration().getEnabledMonitors();
	}

	/**
	 * Removes an entry from the filter list when exposure is removed.
	 */
	@Override public void flowUnexposed( String flowName )
	{
		// Removing the last included name leaves an empty set, which setIncludedFlowNames treats
		// as disabling StageUsage.
		final Set<String> localNames = this.getIncludedFlowNames();
		localNames.remove( flowName );
		this.setIncludedFlowNames( localNames );
	}

	private void enableFlowMonitors( boolean enabled){
		setEnabled(MonitorType.StageUsage, enabled);
	}

	private void setMonitorConfiguration( MonitorConfiguration config )
	{
		cache.put( config );
	}

	private MonitorConfiguration getMonitorConfiguration()
	{
		// The whole configuration lives under the single key "1"; a missing entry is replaced by a
		// default object that is stored immediately.
		MonitorConfiguration config = cache.get( "1" );
		if ( config == null )
		{
			config = new MonitorConfiguration();
			config.setId( "1" );
			cache.put( config );
		}
		return config;
	}
}
