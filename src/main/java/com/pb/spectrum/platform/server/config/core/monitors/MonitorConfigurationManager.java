/*
 * Declares reading and changing which monitor types are enabled, which flow names are included,
 * and the preview tracking status, plus dropping a flow once it stops being exposed.
 */
package com.pb.spectrum.platform.server.config.core.monitors;

import com.pb.spectrum.platform.server.config.api.monitors.MonitorType;

import java.util.Set;

public interface MonitorConfigurationManager {

	public Set<MonitorType> getEnabledMonitors();
	public void flowUnexposed(String flowName);
	void setIncludedFlowNames(Set<String> included);
	Set<String> getIncludedFlowNames();
	boolean isEnabled(MonitorType monitor);
	void setEnabled(MonitorType monitor, boolean enabled);
	boolean getPreviewTrackingEnabled();
}
