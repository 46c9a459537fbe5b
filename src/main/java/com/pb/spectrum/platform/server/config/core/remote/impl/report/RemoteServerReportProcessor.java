/*
 * Mirrors the report templates of remote servers into the local report configuration manager. On
 * add, the remote server's ReportTemplateConfigurationProvider is asked for its templates, each is
 * registered under that server, and the collection is recorded by server name; removal takes the
 * recorded collection back out and unregisters each template by name. Update is a removal of the
 * current entry followed by an add of the new one. The manager setter has to run before any entry
 * is processed.
 */
package com.pb.spectrum.platform.server.config.core.remote.impl.report;

import com.pb.spectrum.platform.server.common.remote.RemoteServerEntry;
import com.pb.spectrum.platform.server.common.remote.RemoteServerProcessor;
import com.pb.spectrum.platform.server.config.api.report.ReportTemplateConfiguration;
import com.pb.spectrum.platform.server.config.api.report.ReportTemplateConfigurationProvider;
import com.pb.spectrum.platform.server.config.core.report.ReportConfigurationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteServerReportProcessor implements RemoteServerProcessor {

    private static final Logger logger = LoggerFactory.getLogger(RemoteServerReportProcessor.class);

    private ReportConfigurationManager reportConfigurationManager;

    /**
     * Keyed by remote server name, not id. Each put or remove is atomic, but add and remove as a
     * whole are not synchronized.
     */
    private final Map<String, Collection<ReportTemplateConfiguration>> registeredTemplates = new ConcurrentHashMap<String, Collection<ReportTemplateConfiguration>>();

    public void setReportConfigurationManager(ReportConfigurationManager reportConfigurationManager) {
        this.reportConfigurationManager = reportConfigurationManager;
    }

    @Override
    public void processAddEntry(RemoteServerEntry entry) {

        logger.debug("Adding {}", entry.getRemoteServer().getName());

        ReportTemplateConfigurationProvider svc = entry.createService(ReportTemplateConfigurationProvider.class);

        Collection<ReportTemplateConfiguration> templates = svc.listReportTemplates();
        for (ReportTemplateConfiguration desc : templates) {
            // Registered for the remote server, under which removal unregisters them.
            reportConfigurationManager.registerTemplate(desc, entry.getRemoteServer());
        }
        // Recorded only after every template is registered, so if registerTemplate throws part
        // way, nothing is stored and a later removal falls back to asking the remote server.
        registeredTemplates.put(entry.getRemoteServer().getName(), templates);
    }

    @Override
    public void processUpdateEntry(RemoteServerEntry currentEntry, RemoteServerEntry newEntry) {
        // Removal comes first: if the add ran first and both entries had the same name, the
        // removal would pull out and unregister the templates just added.
        processRemoveEntry(currentEntry);
        processAddEntry(newEntry);
    }

    @Override
    public void processRemoveEntry(RemoteServerEntry entry) {

        // Templates to unregister are those registered earlier for this server; the remote server
        // is only asked when nothing was recorded for it.
        logger.debug("Removing {}", entry.getRemoteServer().getName());

        Collection<ReportTemplateConfiguration> templates = registeredTemplates.remove(entry.getRemoteServer().getName());
        // Reached when no add was recorded under this name, for example because the add failed
        // part way.
        if (templates == null) {
            templates = entry.createService(ReportTemplateConfigurationProvider.class).listReportTemplates();
        }

        for (ReportTemplateConfiguration desc : templates) {
            // Unregister them through ReportConfig
            reportConfigurationManager.unregisterTemplate(desc.getName(), entry.getRemoteServer());
        }
    }
}
