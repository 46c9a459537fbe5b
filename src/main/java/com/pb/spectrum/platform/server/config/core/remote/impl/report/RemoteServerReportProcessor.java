package com.pb.spectrum.platform.server.config.core.remote.impl.report;

import com.pb.spectrum.platform.server.common.remote.RemoteServerEntry;
import com.pb.spectrum.platform.server.common.remote.RemoteServerProcessor;
import com.pb.spectrum.platform.server.config.api.report.ReportTemplateConfiguration;
import com.pb.spectrum.platform.server.config.api.report.ReportTemplateConfigurationProvider;
import com.pb.spectrum.platform.server.config.core.report.ReportConfigurationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the local report template registry in step with the templates a remote server offers.
 */
public class RemoteServerReportProcessor implements RemoteServerProcessor {

    private static final Logger logger = LoggerFactory.getLogger(RemoteServerReportProcessor.class);

    private ReportConfigurationManager reportConfigurationManager;

    private final Map<String, List<String>> registeredTemplates = new ConcurrentHashMap<String, List<String>>();

    public void setReportConfigurationManager(ReportConfigurationManager reportConfigurationManager) {
        this.reportConfigurationManager = reportConfigurationManager;
    }

    @Override
    public void processAddEntry(RemoteServerEntry entry) {

        logger.debug("Adding {}", entry.getRemoteServer().getName());

        // Templates are read from the remote server itself, so the server must be reachable when
        // an entry is added.
        ReportTemplateConfigurationProvider svc = entry.createService(ReportTemplateConfigurationProvider.class);

        List<String> names = new ArrayList<String>();
        for (ReportTemplateConfiguration desc : svc.listReportTemplates()) {
            // Registered for the remote server, under which removal unregisters them.
            reportConfigurationManager.registerTemplate(desc, entry.getRemoteServer());
            names.add(desc.getName());
        }
        registeredTemplates.put(entry.getRemoteServer().getName(), names);
    }

    @Override
    public void processUpdateEntry(RemoteServerEntry currentEntry, RemoteServerEntry newEntry) {
        // Removal uses the old entry's template list and server, so templates dropped or renamed
        // on the remote side are unregistered before the new set is registered.
        processRemoveEntry(currentEntry);
        processAddEntry(newEntry);
    }

    @Override
    public void processRemoveEntry(RemoteServerEntry entry) {

        // Templates to unregister are those registered earlier for this server; the remote server
        // is only asked when nothing was recorded for it.
        logger.debug("Removing {}", entry.getRemoteServer().getName());

        List<String> names = registeredTemplates.remove(entry.getRemoteServer().getName());
        if (names == null) {
            names = new ArrayList<String>();
            ReportTemplateConfigurationProvider svc = entry.createService(ReportTemplateConfigurationProvider.class);
            for (ReportTemplateConfiguration desc : svc.listReportTemplates()) {
                names.add(desc.getName());
            }
        }

        for (String name : names) {
            // Unregister them through ReportConfig
            reportConfigurationManager.unregisterTemplate(name, entry.getRemoteServer());
        }
    }
}
