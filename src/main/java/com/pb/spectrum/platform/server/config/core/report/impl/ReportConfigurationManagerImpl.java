/*
 * Keeps the system report options and the set of known report templates for this server. Six
 * persistent attributes hold the options, readable over JMX and writable one by one or together
 * through setSystemReportConfiguration. A template added by URL or by definition is checked
 * against stored definitions, built by the report engine, converted to a
 * ReportTemplateConfiguration, persisted when it belongs to the local server, placed in the
 * server-aware map and, if Imported, published to the report runtime. start registers the entity
 * and ACL type, then rebuilds map entries and runtime registrations from stored Imported
 * definitions; removal undoes the entity, the map entry and the publication in that order.
 */
package com.pb.spectrum.platform.server.config.core.report.impl;

import com.g1.dcg.manager.PersistentAttribute;
import com.g1.dcg.manager.PersistentManager;
import com.pb.spectrum.api.audit.log.Audit;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.collections.distributed.ServerAwareMap;
import com.pb.spectrum.platform.server.common.deploy.car.stage.DataSchema;
import com.pb.spectrum.platform.server.common.remote.LocalServerProvider;
import com.pb.spectrum.platform.server.common.remote.ServerDefinition;
import com.pb.spectrum.platform.server.common.reporting.ReportException;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplate;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateDefinition;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateSpecification;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateSpecificationFactory;
import com.pb.spectrum.platform.server.common.reporting.ReportType;
import com.pb.spectrum.platform.server.common.reporting.impl.ReportEngine;
import com.pb.spectrum.platform.server.config.api.report.ReportConfiguration;
import com.pb.spectrum.platform.server.config.api.report.ReportConfigurationException;
import com.pb.spectrum.platform.server.config.api.report.ReportTemplateConfiguration;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.report.ReportConfigurationManager;
import com.pb.spectrum.platform.server.runtime.api.report.ReportRuntimeException;
import com.pb.spectrum.platform.server.runtime.api.report.ReportRuntimeProvider;
import com.pb.spectrum.platform.server.runtime.api.report.ReportRuntimePublisher;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;

@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=ReportConfigurationManager", description = "Report Configuration Manager")
@PersistentManager(persistName="reportManager")
public class ReportConfigurationManagerImpl implements ReportConfigurationManager {

	private static final Logger logger = LoggerFactory.getLogger(ReportConfigurationManagerImpl.class);

	/**
	 * Used as the audit objectType for configuration updates.
	 */
	private static final String OBJECT_TYPE = "Report";

	private ReportRuntimeProvider reportRuntimeProvider;
	
	private ReportRuntimePublisher reportRuntimePublisher;	// registers/unregisters templates

	private ReportTemplateSpecificationFactory reportTemplateSpecificationFactory;
	
	private ReportTemplateDefinitionFactory reportTemplateDefinitionFactory;

	private ReportTemplateConverter reportTemplateConverter;

	private LocalServerProvider localServerProvider;

	private ReportEngine reportEngine;
	
	private EntityManager entityManager;
	
	private AclConfigurationManager aclConfigurationManager;
	
	/**
	 * Template configurations keyed by template name and by the id of the server that registered
	 * them; put and remove take both keys, while getReportTemplate looks up by name alone.
	 */
	private ServerAwareMap<String, ReportTemplateConfiguration> registeredReports;
	
	/**
	 * The persistent attributes below start at these defaults; their setters store values without
	 * checks, so a null format or path is kept as given.
	 */
	@PersistentAttribute
	private boolean storeSnapshot = true;
	
	@PersistentAttribute
	private boolean archiveReport = false;
	
	@PersistentAttribute
	private boolean archiveOverwriteExisting = false;
	
	@PersistentAttribute
	private String defaultOutputFormat = "pdf";
	
	/**
	 * Stored as any int; no range or flag check is made on write.
	 */
	@PersistentAttribute
	private int archiveOutputFilenameTemplateBitmask = 0;
	
	@PersistentAttribute
	private String archivePath = null;

	public void setReportRuntimeProvider(ReportRuntimeProvider runtimeProvider) {
		reportRuntimeProvider = runtimeProvider;
	}

	public void setReportRuntimePublisher(ReportRuntimePublisher reportRuntimePublisher) {
		this.reportRuntimePublisher = reportRuntimePublisher;
	}

	public void setReportTemplateSpecificationFactory(
			ReportTemplateSpecificationFactory reportTemplateSpecificationFactory) {
		this.reportTemplateSpecificationFactory = reportTemplateSpecificationFactory;
	}

	public void setReportEngine(ReportEngine reportEngine) {
		this.reportEngine = reportEngine;
	}

	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	public void setRegisteredReports(ServerAwareMap<String, ReportTemplateConfiguration> registeredReports) {
		this.registeredReports = registeredReports;
	}
	
	public void setAclConfigurationManager(AclConfigurationManager configMgr) {
		aclConfigurationManager = configMgr;
	}

	public void setReportTemplateDefinitionFactory(ReportTemplateDefinitionFactory reportTemplateDefinitionFactory) {
		this.reportTemplateDefinitionFactory = reportTemplateDefinitionFactory;
	}

	public void setReportTemplateConverter(ReportTemplateConverter reportTemplateConverter) {
		this.reportTemplateConverter = reportTemplateConverter;
	}

	public void setLocalServerProvider(LocalServerProvider localServerProvider) {
		this.localServerProvider = localServerProvider;
	}

	@SystemMethod
	public void start() {
		// The entity class is registered before the query in listImportedReportTemplates runs
		// against it, and the ACL type registered next is the one named in the PreAuthorize checks
		// on the setters.
		entityManager.registerEntity(ReportTemplateDefinition.class);
		aclConfigurationManager.registerType("Platform.System Report Configuration", 2, true);
		// Templates imported before a restart are registered again from their stored bytes, as at
		// import.
		for (ReportTemplateDefinition reportTemplateDefinition : listImportedReportTemplates()) {
			// Each template is replayed in its own try, so one that fails to build or publish is
			// logged and skipped while the rest still load. The map is filled with put directly
			// rather than through registerTemplate, which for the local server would persist a
			// second definition for an entity already stored.
			try {
				ReportTemplateSpecification reportTemplateSpecification = reportTemplateSpecificationFactory.create(reportTemplateDefinition);
				ReportTemplate reportTemplate = reportEngine.createTemplate(reportTemplateSpecification);
				registeredReports.put(reportTemplateDefinition.getId(), localServerProvider.getLocalServer().getId(),
						reportTemplateConverter.translate(reportTemplate, reportTemplateSpecification));
				reportRuntimePublisher.registerTemplate(reportTemplateDefinition);
			}
			catch (ReportException | ReportRuntimeException e) {
				logger.error("Unable to register report template " + reportTemplateDefinition.getId(), e);
			}
		}
	}

	@ManagedAttribute(description = "True if storing snapshot")
	public boolean getStoreSnapshot() {
		return storeSnapshot;
	}

	@ManagedAttribute(description = "True if storing snapshot")
	@PreAuthorize("hasDefaultPermission('Platform.System Report Configuration', 'WRITE')")
	public void setStoreSnapshot(boolean storeSnapshot) {
		this.storeSnapshot = storeSnapshot;
	}

	@ManagedAttribute(description = "True if archiving reports")
	public boolean getArchiveReport() {
		return archiveReport;
	}

	@ManagedAttribute(description = "True if archiving reports")
	@PreAuthorize("hasDefaultPermission('Platform.System Report Configuration', 'WRITE')")
	public void setArchiveReport(boolean archiveReport) {
		this.archiveReport = archiveReport;
	}

	@ManagedAttribute(description = "True if overwriting existing archived reports")
	public boolean getArchiveOverwriteExisting() {
		return archiveOverwriteExisting;
	}

	@ManagedAttribute(description = "True if overwriting existing archived reports")
	@PreAuthorize("hasDefaultPermission('Platform.System Report Configuration', 'WRITE')")
	public void setArchiveOverwriteExisting(boolean archiveOverwriteExisting) {
		this.archiveOverwriteExisting = archiveOverwriteExisting;
	}

	@ManagedAttribute(description = "Default report format")
	public String getDefaultOutputFormat() {
		return defaultOutputFormat;
	}

	@ManagedAttribute(description = "Default report format")
	@PreAuthorize("hasDefaultPermission('Platform.System Report Configuration', 'WRITE')")
	public void setDefaultOutputFormat(String defaultOutputFormat) {
		this.defaultOutputFormat = defaultOutputFormat;
	}

	@ManagedAttribute(description = "Bitmask for archive filename template 0 None, 1 Date, 2 Source (JobID, Tool, etc.), 4 Stage")
	public int getArchiveOutputFilenameTemplateBitmask() {
		return archiveOutputFilenameTemplateBitmask;
	}

	@ManagedAttribute(description = "Bitmask for archive filename template 0 None, 1 Date, 2 Source (JobID, Tool, etc.), 4 Stage")
	@PreAuthorize("hasDefaultPermission('Platform.System Report Configuration', 'WRITE')")
	public void setArchiveOutputFilenameTemplateBitmask(int archiveOutputFilenameTemplateBitmask) {
		this.archiveOutputFilenameTemplateBitmask = archiveOutputFilenameTemplateBitmask;
	}

	@ManagedAttribute(description = "Archive path")
	public String getArchivePath() {
		return archivePath;
	}

	@ManagedAttribute(description = "Archive path")
	@PreAuthorize("hasDefaultPermission('Platform.System Report Configuration', 'WRITE')")
	public void setArchivePath(String archivePath) {
		this.archivePath = archivePath;
	}

	/**
	 * Builds a new snapshot from the six current values; being synchronized with
	 * setSystemReportConfiguration, it never mixes values from before and after one of those bulk
	 * updates.
	 */
	public synchronized ReportConfiguration getSystemReportConfiguration() {
		return new ReportConfiguration(getStoreSnapshot(), getArchiveReport(), getArchiveOverwriteExisting(), 
										getDefaultOutputFormat(), getArchiveOutputFilenameTemplateBitmask(), getArchivePath());
	}

	@Override
	@PreAuthorize("hasDefaultPermission('Platform.System Report Configuration', 'WRITE')")
	@Audit(module="Platform", 
			level=AuditLogger.Level.INFO, 
			event="Update", 
			exceptionConvertsToError=true, 
			objectId="Report Options",
			objectType = OBJECT_TYPE, 
			tags={ "Configuration" })
	public synchronized void setSystemReportConfiguration(
			ReportConfiguration configuration)
	{
		// A null configuration is ignored, leaving all six values unchanged and raising no error;
		// otherwise every value is copied, so a null format or path in the configuration
		// overwrites the current one.
		if (configuration != null) {
			setStoreSnapshot(configuration.getStoreSnapshot());
			setArchiveReport(configuration.getArchiveReport());
			setArchiveOverwriteExisting(configuration.getArchiveOverwriteExisting());
			setDefaultOutputFormat(configuration.getDefaultOutputFormat());
			setArchiveOutputFilenameTemplateBitmask(configuration.getArchiveOutputFilenameTemplateBitmask());
			setArchivePath(configuration.getArchivePath());
		}
	}

	/*
     * REPORT TEMPLATES
     */
	
	@Override
	@Transactional
	public void deployReportTemplate(URL url) throws ReportConfigurationException {
		// The stream is closed by try-with-resources whether or not reading succeeds; an
		// IOException is wrapped here and the factory wraps its own read and parse failures, so
		// both reach the caller as ReportConfigurationException. Definitions made from a URL are
		// always of type Imported.
		try (InputStream inputStream = url.openStream()) {
			ReportTemplateDefinition reportTemplateDefinition = reportTemplateDefinitionFactory.create(inputStream);
			addReportTemplate(reportTemplateDefinition);
		} catch (IOException e) {
			throw new ReportConfigurationException(e);
		}
	}

	@Override
	@Transactional
	public void addReportTemplate(ReportTemplateDefinition reportTemplateDefinition) throws ReportConfigurationException {
		// Null definitions and null or empty ids are rejected with IllegalArgumentException before
		// the entity store is queried.
		if (reportTemplateDefinition == null) {
			throw new IllegalArgumentException("reportTemplateDefinition cannot be null");
		}
		if (reportTemplateDefinition.getId() == null || reportTemplateDefinition.getId().isEmpty()) {
			throw new IllegalArgumentException("reportTemplateDefinition.name cannot be null");
		}

		// An id that is already stored raises ReportConfigurationException, so adding never
		// replaces a template; it has to be removed first.
		ReportTemplateDefinition existingReportTemplateDefinition = loadReportTemplate(reportTemplateDefinition.getId());
		if (existingReportTemplateDefinition != null) {
			throw new ReportConfigurationException("Report template definition already exists: " + reportTemplateDefinition.getId());
		}

		try {
			// The definition goes through the specification factory and the report engine; the
			// converter merges the engine template with the specification, and registerTemplate
			// persists and maps the result under the converter's name for the local server.
			ReportTemplateSpecification reportTemplateSpecification = reportTemplateSpecificationFactory.create(reportTemplateDefinition);
			ReportTemplate reportTemplate = reportEngine.createTemplate(reportTemplateSpecification);
			ReportTemplateConfiguration reportTemplateConfiguration = reportTemplateConverter.translate(reportTemplate, reportTemplateSpecification);
			registerTemplate(reportTemplateConfiguration);
			// Only Imported templates are published to the report runtime, matching start, which
			// replays only Imported definitions. Engine and runtime failures are both wrapped as
			// ReportConfigurationException.
			if (reportTemplateConfiguration.getType()== ReportType.Imported)
				reportRuntimePublisher.registerTemplate(reportTemplateDefinition);
		}
		catch (ReportException | ReportRuntimeException e) {
			throw new ReportConfigurationException(e);
		}
	}

	@Override
	@ManagedOperation(description = "Remove ReportTemplateDefinition")
	@Transactional
	public void removeReportTemplate(String id) throws ReportConfigurationException {
		// A null or empty id throws IllegalArgumentException from loadReportTemplate; an unknown
		// id makes the whole call a silent no-op.
		ReportTemplateDefinition reportTemplateDefinition = loadReportTemplate(id);
		if (reportTemplateDefinition != null) {		
			// The stored entity is removed first, then the local server's map entry, then the
			// runtime publication; a ReportRuntimeException from the last step is wrapped after
			// the first two steps have already happened.
			entityManager.remove(ReportTemplateDefinition.class, reportTemplateDefinition.getId());
			try {
				unregisterTemplate(id);			// need to remove from the list of ReportConfiguration objects	
				reportRuntimePublisher.unregisterTemplate(reportTemplateDefinition);
			} catch (ReportRuntimeException e) {
				throw new ReportConfigurationException(e);
			}
		}
	}

	@Override
	public ReportTemplateConfiguration getReportTemplate(String name) {
		// Reads only the map, not the entity store, so templates held for another server can also
		// be returned.
		return registeredReports.get(name);
	}
	
	private ReportTemplateDefinition loadReportTemplate(String id) {
		// Empty ids are refused like null ones, so addReportTemplate and removeReportTemplate
		// share this check.
		if (id == null || id.isEmpty()) {
			throw new IllegalArgumentException("id cannot be null");
		}
		return entityManager.find(ReportTemplateDefinition.class, id);
	}

	@ManagedOperation(description = "List imported ReportTemplateDefinitions")
	public Collection<ReportTemplateDefinition> listImportedReportTemplates() {
		// Selects stored definitions whose type field equals Imported; start replays exactly
		// these, and the same list is exposed as a JMX operation.
		Select select = entityManager.createStatementBuilder().select(ReportTemplateDefinition.class).where(StatementBuilder.eq("type", ReportType.Imported));
		Query<ReportTemplateDefinition> query = entityManager.createQuery(select);
		return query.execute().asList();
	}

	@Override
	public Collection<ReportTemplateConfiguration> listReportTemplates() {
		// Returns what the map holds, which includes entries put for other servers by
		// registerTemplate(config, server), not only persisted templates.
		return registeredReports.getAll();
	}

	/*
	 * Some supporting methods for listReportTemplates
	 */
	
	@Override
	public void registerTemplate(ReportTemplateConfiguration reportTemplateConfiguration) {
		// Registers for this server, so the definition is also persisted.
		registerTemplate(reportTemplateConfiguration, localServerProvider.getLocalServer());
	}
	
	@Transactional
	public void registerTemplate(ReportTemplateConfiguration reportTemplateConfiguration, ServerDefinition server) {
		// A null configuration is refused; server must also be non-null, since its id is read
		// below.
		if (reportTemplateConfiguration == null) {
			throw new IllegalArgumentException("reportTemplateRegistration cannot be null");
		}
		String reportTemplateName = reportTemplateConfiguration.getName();
		
		byte [] template = null;

		if (reportTemplateConfiguration.getType() == ReportType.Imported) {
			template = reportTemplateConfiguration.getTemplate();
		}
		// The template bytes are stored only for Imported types; every other type persists a null
		// template. The name from the configuration becomes the entity id used by
		// loadReportTemplate. Only templates of this server are stored.
		if (server.getId().equals(localServerProvider.getLocalServer().getId())) {
			ReportTemplateDefinition reportTemplateDefinition = new ReportTemplateDefinition (reportTemplateName, template, reportTemplateConfiguration.getType());
			entityManager.persist (reportTemplateDefinition);
		}
	
		// The map entry is written for any server, local or remote; for a remote server nothing is
		// persisted, so such a template shows in listReportTemplates but not in the entity store.
		registeredReports.put(reportTemplateName, server.getId(), reportTemplateConfiguration);
	}

	public void unregisterTemplate(String templateName) {
		// Removes only the local server's map entry; the stored entity and the runtime publication
		// are handled by removeReportTemplate.
		unregisterTemplate(templateName, localServerProvider.getLocalServer());
	}
	
	@Override
	public void unregisterTemplate(String templateName, ServerDefinition server) {
		// Only null is refused here; an empty name is passed on to the map.
		if (templateName == null) {
			throw new IllegalArgumentException("templateName cannot be null");
		}
		
		registeredReports.remove(templateName, server.getId());
	}
	
	
	// Returns a data schema built from the report runtime database.
	public DataSchema getDataSchema() {
		return new DataSchema(reportRuntimeProvider.getDatabase());
	}
}
