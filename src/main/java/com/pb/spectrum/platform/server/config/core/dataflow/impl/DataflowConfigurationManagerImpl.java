/*
 * Stores, versions, imports, exports, checks out, exposes and deletes dataflow definitions, and
 * keeps an in-memory registry of dataflow templates. Storage goes to the persistence manager,
 * exposure state to the exposure configuration manager, and ACL entries to the ACL manager, while
 * Spring annotations add permission checks, transactions and audit events. All setters must be
 * called before start(), which registers the ACL types named in the permission expressions. An
 * import unmarshals XML and then saves the dataflow, either as a backup-then-update or as an
 * add-then-check-in, and can then commit, validate and expose a new version. The only state kept
 * here is the template map.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl;

import com.g1.cdq.util.XMLUtil;
import com.g1.dcg.server.security.SecurityHelper;
import com.g1.dcg.stage.metadata.Port;
import com.pb.spectrum.api.audit.log.Audit;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.CommonSystemUtils;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.security.acl.SpectrumPermission;
import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationException;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRuntimeException;
import com.pb.spectrum.platform.server.common.validation.Validator;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowConfigurationException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowTemplateConfiguration;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowTemplateSpecification;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.RemoteServerStage;
import com.pb.spectrum.platform.server.config.api.exposure.ExposedEntityDescriptor;
import com.pb.spectrum.platform.server.config.api.exposure.ExposureConfigurationException;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowCleanup;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowConfigurationManager;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowDescriptor;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowStage;
import com.pb.spectrum.platform.server.config.core.dataflow.StageNameProvider;
import com.pb.spectrum.platform.server.config.core.dataflow.exposure.DataflowConfigurationExposureRegistrar;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DataflowUnmarshallerAdapter;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.ImportDataflowDefinitionMarshaller;
import com.pb.spectrum.platform.server.config.core.dataflow.persistence.DataflowPersistenceManager;
import com.pb.spectrum.platform.server.config.core.exposure.ExposureConfigurationManager;
import com.pb.spectrum.platform.server.config.core.flow.FlowDescriptor;
import com.pb.spectrum.platform.server.config.core.stage.StageConfigurationManager;
import com.pb.spectrum.platform.server.runtime.api.stage.StageRuntimeProvider;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.prepost.PostFilter;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

/**
 * Published as a JMX MBean under the given object name. It also implements StageNameProvider, but
 * addDataflow asks the injected stageNameProvider field whether a name is free, not this class's
 * own isStageNameAvailable.
 */
@ManagedResource(
    objectName = "com.pb.spectrum.platform.config:manager=DataflowConfigurationManager",
    description = "Dataflow Configuration Manager")
public class DataflowConfigurationManagerImpl implements DataflowConfigurationManager, StageNameProvider {

  /**
   * The logger is keyed to the interface class, so messages from this implementation appear under
   * the interface's logger name.
   */
  private static final Logger logger = LoggerFactory.getLogger(DataflowConfigurationManager.class);
  /**
   * User name recorded as creator when nobody is logged in during addDataflow, and as last
   * modifier when updateDataflow runs without a checkout requirement.
   */
  private static final String SYSTEM = "system";
  /**
   * Stage name, compared ignoring case, that marks an embedded child flow whose stages are walked
   * inline when collecting source and sink stage names.
   */
  private static final String EMBEDDED_FLOW = "embeddedflow";

  /**
   * Consulted by addDataflow before anything is saved, so a name already taken by another kind of
   * entity is rejected as well as one taken by a dataflow.
   */
  private StageNameProvider stageNameProvider;
  private DataflowPersistenceManager dataflowPersistenceManager;
  private DataflowUnmarshallerAdapter dataflowUnmarshaller;
  private ExposureConfigurationManager exposureConfigurationManager;
  private AclConfigurationManager aclConfigurationManager;
  private StageConfigurationManager stageConfigurationManager;
  private StageRuntimeProvider stageRuntimeProvider;
  private Collection<DataflowConfigurationExposureRegistrar> exposureRegistrars;
  /**
   * Template definitions keyed by dataflow name. register and unregister are synchronized, and the
   * concurrent map lets the getters read it without a lock. getTemplateNames and getAllTemplates
   * return live views of this map, not copies.
   */
  private Map<String, DataflowVersionDefinition> templates = new ConcurrentHashMap<>();
  /**
   * Cleanups to run after a deletion, per dataflow type. It may be left null, and cleanup then
   * does nothing.
   */
  private Map<DataflowType, List<DataflowCleanup>> dataflowCleanups;
  /**
   * May be left unset; validateDataflow then logs at debug level and returns results to which
   * nothing was added.
   */
  private Validator validator;

  /**
   * @param stageRuntimeProvider the stageRuntimeProvider to set
   */
  public void setStageRuntimeProvider(StageRuntimeProvider stageRuntimeProvider) {
    this.stageRuntimeProvider = stageRuntimeProvider;
  }

  /**
   * @param stageConfigurationManager the stageConfigurationManager to set
   */
  public void setStageConfigurationManager(StageConfigurationManager stageConfigurationManager) {
    this.stageConfigurationManager = stageConfigurationManager;
  }

  /**
   * Must be set before any expose or unexpose, because both iterate this collection and call every
   * registrar that accepts the definition.
   */
  public void setExposureRegistrars(Collection<DataflowConfigurationExposureRegistrar> exposureRegistrars) {
    this.exposureRegistrars = exposureRegistrars;
  }

  public void setStageNameProvider(StageNameProvider stageNameProvider) {
    this.stageNameProvider = stageNameProvider;
  }

  public void setDataflowPersistenceManager(DataflowPersistenceManager dataflowPersistenceManager) {
    this.dataflowPersistenceManager = dataflowPersistenceManager;
  }

  public void setValidator(Validator validator) {
    this.validator = validator;
  }

  public void setDataflowUnmarshallerAdapter(DataflowUnmarshallerAdapter unmarshaller) {
    this.dataflowUnmarshaller = unmarshaller;
  }

  public void setExposureConfigurationManager(ExposureConfigurationManager exposureConfigurationManager) {
    this.exposureConfigurationManager = exposureConfigurationManager;
  }

  public void setDataflowCleanups(Map<DataflowType, List<DataflowCleanup>> dataflowCleanups) {
    this.dataflowCleanups = dataflowCleanups;
  }

  public void setAclConfigurationManager(AclConfigurationManager configMgr) {
    this.aclConfigurationManager = configMgr;
  }

  public void start() {
    aclConfigurationManager.registerType("Platform.Dataflow", 15, true);
    aclConfigurationManager.registerType("Platform.DataflowExpose", 2, true);
    aclConfigurationManager.registerType("Platform.Dataflow Unlock", 2, true);
  }

  @Override
  @ManagedOperation(description = "Checks if dataflow already exists")
  @ManagedOperationParameter(name = "dataflowName", description = "Dataflow Name")
  public boolean dataflowExists(String dataflowName) {
    // Looks up existence by name only and has no permission check. isStageNameAvailable and
    // doImportDataflow both call it.
    return dataflowPersistenceManager.exists(dataflowName);
  }

  @Override
  @ManagedOperation
  @PreAuthorize("hasPermission(#dataflowName, 'Platform.Dataflow', 'READ')")
  public DataflowVersionDefinition getDataflow(String dataflowName) {
    // Loads the current saved version, not the exposed one. READ permission on the name is checked
    // before the call.
    return dataflowPersistenceManager.loadCurrent(dataflowName);
  }

  @Override
  @Transactional
  public Map<String, Collection<RemoteServerStage>> getRemoteServerStages(String serverId) {
    return dataflowPersistenceManager.listRemoteServerStages(serverId);
  }

  @Override
  @PreAuthorize("hasPermission(#dataflow.name, 'Platform.Dataflow', 'CREATE')")
  @Transactional
  @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Create", exceptionConvertsToError = true, objectId = "#dataflow.name", objectType = "#dataflow.type.toString()",
                  tags={"Configuration", "Dataflow"})
  public void addDataflow(DataflowVersionDefinition dataflow) throws DataflowConfigurationException {
    // The steps run in this order: the name is checked against all entities, an id is assigned if
    // missing, the dataflow store is checked for the name, the audit fields are stamped, the
    // dataflow is saved and checked out, and finally the ACEs are created.
    if (!stageNameProvider.isStageNameAvailable(dataflow.getName())) {
      throw new DataflowConfigurationException(
              "Unable to add dataflow. An entity with the name [" + dataflow.getName() + "] already exists.");
    }

    // An id is generated only when none is present, so an imported definition that already carries
    // an id keeps it.
    if (dataflow.getId() == null) {
      dataflow.setId(UUID.randomUUID().toString());
    }

    // Kept apart from the name check above so that a clash inside the dataflow store fails with
    // the dedicated DataflowExistsException type.
    if (dataflowPersistenceManager.exists(dataflow.getName())) {
      throw new DataflowExistsException(dataflow.getName());
    }

    // Get info for the audit trail
    String user = getCurrentUser();
    if (user == null) {
      user = SYSTEM;
    }
    // A single Date instance is used, so the created and last-modified timestamps of a new
    // dataflow are exactly equal.
    Date date = new Date();

    // provision the object
    dataflow.setCreatedBy(user);
    dataflow.setCreatedDate(date);
    dataflow.setLastModifiedBy(user);
    dataflow.setLastModifiedDate(date);
    // The report configuration is linked by dataflow name, not by the generated id.
    if (dataflow.getReportConfiguration() != null) {
      dataflow.getReportConfiguration().setDataflowDefinitionId(dataflow.getName());
    }

    // Save the object
    persistDataflow(dataflow, user);

    // Make ACLs
    createAcl(dataflow);

  }

  /**
   * Parses exported XML bytes without variable replacements and without saving anything. A null
   * unmarshal result gives null, and any failure is wrapped in DataflowConfigurationException.
   */
  public DataflowVersionDefinition parseDataflowXML(byte[] xml) throws DataflowConfigurationException {
        try {
            ImportedDataflow importedDataflow = dataflowUnmarshaller.unmarshal(xml);
            return importedDataflow != null ? importedDataflow.getDataflow() : null;
        }
        catch (Exception e) {
            throw new DataflowConfigurationException(e);
        }
    }

  @Override
  @ManagedOperation(description = "Import a dataflow from XML")
  @ManagedOperationParameters( {
          @ManagedOperationParameter(name = "dataflowXML", description = "XML representation of exported Dataflow"),
          @ManagedOperationParameter(name = "updateIfExists", description = "Update the dataflow if it already exists") })
  public DataflowVersionDefinition importDataflow(String dataflowXML, boolean updateIfExists)
          throws DataflowConfigurationException {
    try {
      // Passes one replacement variable, module.dir, set to the modules directory constant, to the
      // unmarshaller together with the XML.
      Map<String, String> vars = new HashMap<String, String>();
      vars.put("module.dir", CommonSystemUtils.MODULES_DIR);
      ImportedDataflow importedDataflow = dataflowUnmarshaller.unmarshal(dataflowXML, vars);
      // Runs both the save and the optional expose. Any exception from either, including a
      // ValidationException from a failed expose, reaches the caller wrapped in
      // DataflowConfigurationException.
      importDataflow(importedDataflow, updateIfExists);
      return importedDataflow.getDataflow();
    }
    catch (Exception e) {
      throw new DataflowConfigurationException(e);
    }
  }

  @Override
  public void importDataflow(ImportedDataflow importedDataflow, boolean updateIfExists)
      throws ValidationException, DataflowConfigurationException {
    // The save must come first, because the expose step commits a new version of the dataflow it
    // just stored.
    doImportDataflow(importedDataflow, updateIfExists);
    doExposeDataflow(importedDataflow, updateIfExists);
  }

  @Transactional
  void doImportDataflow(ImportedDataflow importedDataflow, boolean updateIfExists)
          throws DataflowConfigurationException {

    // Example: if the name exists and updateIfExists is false, the import stops here and nothing
    // is saved or exposed.
    if ((dataflowExists(importedDataflow.getName()) && !updateIfExists)) {
      throw new DataflowConfigurationException("Dataflow already exists.");
    }

    // The EWS input adjustment is applied before either branch saves, so both the update path and
    // the add path persist the adjusted definition.
    dataflowPersistenceManager.adjustInputsForEWS(importedDataflow);

    // On update, the stored current dataflow is first committed as a backup version with a fresh
    // created date. It is then overwritten through updateDataflow with requiresCheckout false,
    // which skips the checkout test, records SYSTEM as modifier and takes no checkout afterwards.
    if (dataflowExists(importedDataflow.getName()) && updateIfExists) {
      DataflowVersionDefinition dataflowVersionDefinition = getDataflow(importedDataflow.getName());
      dataflowVersionDefinition.setCreatedDate(new Date());
      commit(dataflowVersionDefinition, "Backed up " + new Date(), "Backup existing dataflow due to import");
      updateDataflow(importedDataflow.getDataflow(), false);
    }
    else {
      // addDataflow leaves the new dataflow checked out to the importing user, so checkIn releases
      // it straight away.
      addDataflow(importedDataflow.getDataflow());
      checkIn(importedDataflow.getName());
    }
  }

  @Transactional
  void doExposeDataflow(ImportedDataflow importedDataflow, boolean updateIfExists)
          throws ValidationException, DataflowConfigurationException {
    // Exposes only when the imported file was marked exposed and either no version is exposed yet
    // or updates are allowed. Example: a file marked exposed, a dataflow already exposed, and
    // updateIfExists false means this is skipped and the existing exposed version stays.
    if (importedDataflow.isExposed() && (!isDataFlowExposed(importedDataflow.getName()) || updateIfExists)) {
      importedDataflow.getDataflow().setCreatedDate(new Date());
      // A new version labelled with the import time is committed. The id it returns is used to
      // load that stored version back, and the loaded copy is what gets validated and exposed.
      String versionId = commit(importedDataflow.getDataflow(), "Imported " + new Date(),
          "Dataflow imported and exposed");
      if (versionId == null){
          throw new IllegalArgumentException("versionId cannot be null");
      }
      ValidationResults results;
      try {
        DataflowVersionDefinition dataflowVersionDefinition =  dataflowPersistenceManager.loadVersion(versionId);
        results = doExpose(dataflowVersionDefinition);
      }
      catch (Exception e) {
        throw new DataflowConfigurationException(e);
      }
      // When validation fails, doExpose has not exposed anything, and the failed results are
      // thrown as a ValidationException so the caller can read them.
      if (!results.isSuccess()) {
        throw new ValidationException(results);
      }
    }
  }

  @Override
  @Transactional
  public boolean isDataFlowExposed(String dataflowName) throws DataflowConfigurationException {
    try {
      // Wraps the exposure manager's checked exception so that callers only deal with
      // DataflowConfigurationException.
      return exposureConfigurationManager.isEntityExposed(dataflowName, EntityType.Dataflow);
    }
    catch (ExposureConfigurationException e) {
      throw new DataflowConfigurationException(e);
    }
  }

  @Override
  @Transactional
  public String exportDataflowByVersionId(String versionId) throws DataflowConfigurationException {
    // Exports one specific version. The exposed flag written into the XML says whether that exact
    // version is the exposed one.
    DataflowVersionDefinition dataflowVersionDefinition = dataflowPersistenceManager.loadVersion(versionId);
    boolean exposed = dataflowPersistenceManager.isVersionExposed(versionId);
    return exportDataflow(dataflowVersionDefinition, exposed);
  }

  @Override
  @ManagedOperation(description = "Export a dataflow by ID as XML")
  @ManagedOperationParameter(name = "dataflowID", description = "Dataflow ID")
  public String exportDataflowByID(String dataflowName) throws DataflowConfigurationException {
    // Exports the current saved version by name, always with the exposed flag set to false. A
    // missing dataflow is an error, not a null result.
    DataflowVersionDefinition dataflowToExport = dataflowPersistenceManager.loadCurrent(dataflowName);
    if (dataflowToExport == null) {
      throw new DataflowConfigurationException("Specified dataflow does not exist ID=[" + dataflowName + "]");
    }
    return exportDataflow(dataflowToExport, false);
  }

  @Override
  @ManagedOperation(description = "Export a dataflow by ID as XML")
  @ManagedOperationParameters( {
          @ManagedOperationParameter(name = "dataflowID", description = "Dataflow ID"),
          @ManagedOperationParameter(
              name = "exposed",
              description = "true if exposed value is to be exported, false if latest is to be exported") })
  public String exportDataflowByID(String dataflowName, boolean exposed)
      throws DataflowConfigurationException {
    try {
      // With exposed false, this delegates to the current-version export. With exposed true, it
      // exports the entity held by the exposure manager, which can differ from the current saved
      // version, and fails if none is exposed.
      if (!exposed) {
        return exportDataflowByID(dataflowName);
      }
      if (!exposureConfigurationManager.isEntityExposed(dataflowName, EntityType.Dataflow)) {
        throw new DataflowConfigurationException("Specified dataflow is not exposed ID=[" + dataflowName + "]");
      }
      DataflowVersionDefinition dfToExpose = (DataflowVersionDefinition) exposureConfigurationManager
              .getExposedEntity(dataflowName, EntityType.Dataflow);
      return exportDataflow(dfToExpose, true);
    }
    catch (ExposureConfigurationException e) {
      throw new DataflowConfigurationException(e);
    }
  }

  @ManagedOperation(description = "Export Dataflow as XML string")
  @ManagedOperationParameter(name = "dataflow", description = "Dataflow to export")
  public String exportDataflow(DataflowVersionDefinition dataflow) throws DataflowConfigurationException {
    // This public overload always writes the exposed flag as false.
    return exportDataflow(dataflow, false);
  }

  @Override
  @Transactional
  public void updateDataflow(DataflowVersionDefinition dataflow) throws DataflowConfigurationException {
    // The default update requires that the caller holds the checkout.
    updateDataflow(dataflow, true);
  }

  @Override
  @PreAuthorize("hasPermission(#dataflow.name, 'Platform.Dataflow', 'WRITE')")
  @Transactional
  @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Update", exceptionConvertsToError = true, objectId = "#dataflow.name", objectType = "#dataflow.type.toString()",
                  tags={"Configuration", "Dataflow"})
  public void updateDataflow(DataflowVersionDefinition dataflow, boolean requiresCheckout)
            throws DataflowConfigurationException {
            // Captured before the checks. It is replaced with SYSTEM when no checkout is required,
            // and that value becomes the recorded modifier.
            String currentUser = getCurrentUser();
            try {
            if (!dataflowPersistenceManager.exists(dataflow.getName())) {
            throw new DataflowConfigurationException("Dataflow does not exist. Update failed: " + dataflow.getName());
            }

                // The incoming definition takes the stored current version's id, whatever id it
                // carried, so the save replaces that record.
                String dataflowVersionId = dataflowPersistenceManager.findCurrentSavedVersionId(dataflow.getName());
                dataflow.setId(dataflowVersionId);

                // Example: if the dataflow is checked out to alice and bob calls this, it fails
                // with a message naming alice. If nobody holds the checkout, it fails and tells
                // the user to reopen the dataflow.
                if (requiresCheckout) {
                    // Make sure that we have it checked out
                    String checkedOutUser = dataflowPersistenceManager.getCheckedOutUser(dataflow.getName());
                    if (checkedOutUser == null) {
                        throw new DataflowConfigurationException(
                                    "Dataflow is not checked out. Close and reopen dataflow to check out.");
                    }
                    if (!checkedOutUser.equals(currentUser)) {
                            throw new DataflowConfigurationException("Dataflow currently checked out to " + checkedOutUser);
                    }
                } else {
                    currentUser = SYSTEM;
                }

                // provision the object
                dataflow.setLastModifiedBy(currentUser);
                // In the save that follows, a checked-out update passes the user again so the
                // checkout survives the save. Without the checkout requirement it passes null, and
                // no checkout is taken.
                dataflow.setLastModifiedDate(new Date());
      
                // Finally persist the changes
                      persistDataflow(dataflow, requiresCheckout ? currentUser : null);
      } catch (Exception e) {
              // Every failure, including the messages thrown just above, is rewrapped. Callers get
              // a DataflowConfigurationException whose cause is the original exception.
              throw new DataflowConfigurationException(e);
      }
  }

  @Override
  @PreAuthorize("hasPermission(#dataflowName, 'Platform.Dataflow', 'DELETE')")
  @Transactional
  public void deleteDataflow(String dataflowName) throws DataflowConfigurationException {
    try {
        // Deleting a name that does not exist does nothing. If the name exists but no current
        // version loads, the call only logs at debug level and returns.
        if (dataflowPersistenceManager.exists(dataflowName)) {
            DataflowVersionDefinition deletedDataflow = dataflowPersistenceManager.loadCurrent(dataflowName);

            if (deletedDataflow == null) {
                logger.debug("Dataflow {} not found.", dataflowName);
                return;
            }

            doDeleteDataflow(deletedDataflow);
        }
    }
    catch (Exception e) {
        throw new DataflowConfigurationException(e);
    }

  }

  @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Delete", exceptionConvertsToError = true, objectId = "#deletedDataflow.name", objectType = "#deletedDataflow.type.toString()",
          tags={"Configuration", "Dataflow"})
  @Transactional
  void doDeleteDataflow(DataflowVersionDefinition deletedDataflow)
          throws Exception {
              // The steps run in this order: unexpose with deleted true so registrars see a
              // deletion, remove the stored dataflow, delete its two ACEs, then run the type's
              // cleanups on the definition loaded before removal.
              unexpose(deletedDataflow.getName(), true);
              dataflowPersistenceManager.remove(deletedDataflow.getName());
              deleteAcl(deletedDataflow.getName());
              cleanup(deletedDataflow);
  }

  @Override
  @ManagedOperation(description = "List of stored dataflows")
  @PostFilter("hasPermission(filterObject.name, 'Platform.Dataflow', 'READ')")
  public List<DataflowDescriptor> listDataflows() throws DataflowConfigurationException {
    try {
      // Collects the entity ids whose exposure descriptors report exposed, then flags each stored
      // descriptor whose id is in that set. @PostFilter then removes the entries whose name the
      // caller cannot READ.
      Collection<ExposedEntityDescriptor> exposedDataflows = exposureConfigurationManager
              .listExposedEntityDescriptors(EntityType.Dataflow);
      Set<String> exposedDataflowIds = new HashSet<String>();
      for (ExposedEntityDescriptor desc : exposedDataflows) {
        if (desc.isExposed()) {
          exposedDataflowIds.add(desc.getEntityId());
        }
      }

      Collection<DataflowDescriptor> dataflowDescriptors = dataflowPersistenceManager.list();
      for (DataflowDescriptor desc : dataflowDescriptors) {
        if (exposedDataflowIds.contains(desc.getId())) {
          desc.setExposed(true);
        }
      }
      // The result is copied into a new list, so @PostFilter removes entries from this copy and
      // not from the collection the persistence manager returned.
      return new ArrayList<DataflowDescriptor>(dataflowDescriptors);
    }
    catch (ExposureConfigurationException e) {
      throw new DataflowConfigurationException(e);
    }
  }

  @Override
  @ManagedOperation(description = "List of stored dataflows with full details")
  @PostFilter("hasPermission(filterObject.name, 'Platform.Dataflow', 'READ')")
  public List<DataflowDescriptor> listDataflowsFullDetails() throws DataflowConfigurationException {
    try {
      Collection<ExposedEntityDescriptor> exposedDataflows = exposureConfigurationManager
              .listExposedEntityDescriptors(EntityType.Dataflow);
      Set<String> exposedDataflowIds = new HashSet<String>();
      for (ExposedEntityDescriptor desc : exposedDataflows) {
        if (desc.isExposed()) {
          exposedDataflowIds.add(desc.getEntityId());
        }
      }

      Collection<DataflowDescriptor> dataflowDescriptors = dataflowPersistenceManager.list();
      for (DataflowDescriptor desc : dataflowDescriptors) {
        // Adds the checkout holder to each descriptor, at the cost of one persistence call per
        // dataflow on top of the listing.
        String checkedOutUser = dataflowPersistenceManager.getCheckedOutUser(desc.getName());
        desc.setCheckedOutUser(checkedOutUser);
        if (exposedDataflowIds.contains(desc.getId())) {
          desc.setExposed(true);
        }
      }

      return new ArrayList<DataflowDescriptor>(dataflowDescriptors);
    }
    catch (ExposureConfigurationException e) {
      throw new DataflowConfigurationException(e);
    }
  }

  @Override
  public ValidationResults validateDataflow(String dataflowName) {
    // A missing dataflow produces a single Dataflow error naming it. Otherwise the loaded
    // definition is validated and its results are merged in.
    ValidationResults results = new ValidationResults();
    DataflowVersionDefinition dataflow = dataflowPersistenceManager.loadCurrent(dataflowName);
    if (dataflow == null) {
      results.addError(ValidationErrorType.Dataflow, dataflowName, "Dataflow " + dataflowName
              + " does not exist");
    }
    else {
      results.mergeResults(validateDataflow(dataflow));
    }
    return results;
  }

  @Override
  @ManagedOperation
  public ValidationResults validateDataflow(DataflowVersionDefinition dataflow) {
    ValidationResults results = new ValidationResults();
    if (validator == null) {
      logger.debug("No validator available");
    }
    else {
      try {
        results.mergeResults(validator.validate(dataflow));
      }
      catch (ValidationRuntimeException e) {
        results.mergeResults(e.getResults());
      }
      catch (Exception e) {
        if (e.getMessage() != null) {
          results.addError(ValidationErrorType.Exception, e.getClass().getName(), e.getMessage());
        }
        else {
          results.addError(ValidationErrorType.Exception, e.getClass().getName(), e.getClass().getName());
        }
      }
    }
    return results;
  }

  @Override
  @Transactional
  @PreAuthorize("hasPermission(#dataflowName, 'Platform.Dataflow', 'WRITE') || hasPermission(#dataflowName, 'Platform.DataflowExpose', 'WRITE')")
  public DataflowVersionDefinition checkOut(String dataflowName) throws DataflowConfigurationException {
    // Existence is tried at most twice and the loop stops at the first true. Example: false then
    // true proceeds with the checkout; false twice throws.
    int MAX_RETRIES = 2;
    int retries = 0;
    boolean exists = false;
    while (!exists && retries < MAX_RETRIES) {
      exists = dataflowPersistenceManager.exists(dataflowName);
      retries++;
    }
    if (!exists) {
      throw new DataflowConfigurationException("Unable to checkout dataflow " + dataflowName);
    }
    String currentUser = getCurrentUser();
    // The checkout is recorded for the current user, and the current version is then loaded and
    // returned to the caller.
    dataflowPersistenceManager.checkOut(dataflowName, currentUser);
    if (logger.isTraceEnabled()) {
      logger.trace("Dataflow " + dataflowName + " checked out by " + currentUser);
    }
    return dataflowPersistenceManager.loadCurrent(dataflowName);
  }

  @Override
  @ManagedOperation(description = "Check in a Dataflow")
  @ManagedOperationParameter(name = "dataflowName", description = "Dataflow Name")
  @Transactional
  public void checkIn(String dataflowName) throws DataflowConfigurationException {
    // A missing dataflow, or one that nobody has checked out, returns silently. A checkout held by
    // another user throws. Otherwise a non-forced check-in is made.
    String currentUser = getCurrentUser();

    DataflowVersionDefinition persistentDataflow = dataflowPersistenceManager.loadCurrent(dataflowName);
    if (persistentDataflow != null) {
      String checkedOutUser = dataflowPersistenceManager.getCheckedOutUser(dataflowName);
      if (checkedOutUser != null) {
        if (!checkedOutUser.equals(currentUser)) {
          throw new DataflowConfigurationException("Dataflow currently checked out to " + checkedOutUser);
        }
        dataflowPersistenceManager.checkIn(dataflowName, false);
        if (logger.isTraceEnabled()) {
          logger.trace("Dataflow " + dataflowName + " checked in by " + currentUser);
        }
      }
    }
  }

  @Override
  @ManagedOperation(description = "Forcefully check in a dataflow regardless of whether you have it checked out")
  @ManagedOperationParameter(name = "dataflowName", description = "Dataflow Name")
  @Transactional
  @SystemMethod
  public void forceCheckIn(String dataflowName) throws DataflowConfigurationException {
    // A forced check-in releases the dataflow whoever holds it, and the caller is logged at warn
    // level.
    dataflowPersistenceManager.checkIn(dataflowName, true);

    String currentUser = getCurrentUser();
    logger.warn("Dataflow " + dataflowName + " was forcefully checked in by " + currentUser);
  }

  @Override
  @Transactional
  @PreAuthorize("hasDefaultPermission( 'Platform.Dataflow Unlock', 'WRITE')")
  public void unlock(String dataflowName) throws DataflowConfigurationException {
    // Has the same forced check-in effect as forceCheckIn, but here it is allowed by the default
    // WRITE permission on the unlock type.
    dataflowPersistenceManager.checkIn(dataflowName, true);

    String currentUser = getCurrentUser();
    logger.warn("Dataflow " + dataflowName + " was forcefully checked in by " + currentUser);
  }

  @Override
  @Transactional
  public ValidationResults expose(String versionId) throws DataflowConfigurationException {
    // A null id is rejected before the try block, so it reaches the caller as an
    // IllegalArgumentException and is not wrapped.
    if (versionId == null){
      throw new IllegalArgumentException("versionId cannot be null");
    }

    try {
      DataflowVersionDefinition dataflowVersionDefinition =  dataflowPersistenceManager.loadVersion(versionId);

      // The dataflow name is only known after the version has loaded, so the expose permission is
      // checked here in code. The AccessDeniedException is then wrapped by the catch below.
      if (!aclConfigurationManager.hasPermission(dataflowVersionDefinition.getName(), "Platform.DataflowExpose",
          SpectrumPermission.WRITE.getMask())) {
        throw new AccessDeniedException("Unauthorized Access");
      }

      return doExpose(dataflowVersionDefinition);
    }
    catch (Exception e) {
      throw new DataflowConfigurationException(e);
    }
  }

  @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Expose", exceptionConvertsToError = true, objectId = "#dataflowVersionDefinition.name", objectType = "#dataflowVersionDefinition.type.toString()",
          tags={"Configuration", "Dataflow"})
  private ValidationResults doExpose(DataflowVersionDefinition dataflowVersionDefinition)
      throws Exception {
    // Validation comes first. Only on success is the version marked exposed in storage and every
    // accepting registrar called with register(definition, true). The results are returned either
    // way so the caller can see any errors.
    ValidationResults results = validateDataflow(dataflowVersionDefinition);

    if (results.isSuccess()) {
      dataflowPersistenceManager.expose(dataflowVersionDefinition.getId());

      assert exposureRegistrars != null : "exposureRegistrars cannot be null";

      for (DataflowConfigurationExposureRegistrar registrar : exposureRegistrars) {
        if (registrar.accepts(dataflowVersionDefinition)) {
          registrar.register(dataflowVersionDefinition, true);
        }
      }
    }

    return results;
  }

  private void cleanup(DataflowVersionDefinition dataflowVersionDefinition) {

    assert dataflowVersionDefinition != null : "dataflowVersionDefinition cannot be null";

    if(dataflowCleanups == null){
        return;
    }

    // A type that has no entry falls back to an empty list, so deleting such a dataflow runs no
    // cleanups.
    List<DataflowCleanup> cleanups = dataflowCleanups.getOrDefault(dataflowVersionDefinition.getType(),
        Collections.emptyList());

    cleanups.forEach(c -> c.cleanup(dataflowVersionDefinition));
  }

  @Override
  @Transactional
  public void unexpose(String dataflowId) throws DataflowConfigurationException {
    // A plain unexpose tells registrars that the dataflow was not deleted.
    unexpose(dataflowId, false);
  }

  @Transactional
  protected void unexpose(String dataflowId, boolean deleted) throws DataflowConfigurationException {
    if (dataflowId == null) {
      throw new IllegalArgumentException("dataflowName cannot be null");
    }

    try {
      // The exposed definition is fetched before the exposure manager drops it, so it is still
      // available to pass to doUnexpose. When nothing was exposed, the persistence flag and the
      // registrars are left alone.
      DataflowVersionDefinition dataflowVersionDefinition = (DataflowVersionDefinition) exposureConfigurationManager
              .getExposedEntity(dataflowId, EntityType.Dataflow);
      exposureConfigurationManager.unexpose(dataflowId, EntityType.Dataflow);
      if (dataflowVersionDefinition != null) {
        doUnexpose(dataflowVersionDefinition, deleted);
      }
    }
    catch (ExposureConfigurationException e) {
        throw new DataflowConfigurationException(e);
    }
  }

  @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Unexpose", exceptionConvertsToError = true, objectId = "#dataflowVersionDefinition.name", objectType = "#dataflowVersionDefinition.type.toString()",
          tags={"Configuration", "Dataflow"})
  private void doUnexpose(DataflowVersionDefinition dataflowVersionDefinition, boolean deleted)
          throws DataflowConfigurationException {
      // The AccessDeniedException is not caught by unexpose, whose catch only handles
      // ExposureConfigurationException, so it reaches the caller unwrapped.
      if (!aclConfigurationManager.hasPermission(dataflowVersionDefinition.getName(), "Platform.DataflowExpose",
          SpectrumPermission.WRITE.getMask())) {
        throw new AccessDeniedException("Unauthorized access");
      }

      dataflowPersistenceManager.unexpose(dataflowVersionDefinition.getName());

      for (DataflowConfigurationExposureRegistrar registrar : exposureRegistrars) {
        if (registrar.accepts(dataflowVersionDefinition)) {
          // The deleted flag is passed on so that registrars can tell a deletion apart from a
          // plain unexposure.
          registrar.unregister(dataflowVersionDefinition, deleted);
        }
      }
  }

  @Override
  @ManagedOperation
  public synchronized void register(DataflowTemplateConfiguration dataflowTemplateConfiguration)
      throws DataflowConfigurationException {
    // A null configuration is ignored. The template XML is unmarshalled with the specification's
    // own variable replacements, and the vendor and version are copied from the specification onto
    // the definition.
    if (dataflowTemplateConfiguration != null) {
      try {
        DataflowTemplateSpecification dataflowTemplateSpecification = dataflowTemplateConfiguration
            .getDataflowTemplateSpecification();
        ImportedDataflow importedDF = dataflowUnmarshaller.unmarshal(
            dataflowTemplateSpecification.getDataflowXML(),
            dataflowTemplateSpecification.getVariableReplacements());
        logger.trace("Registering Template: {}", importedDF.getName());
        DataflowVersionDefinition def = importedDF.getDataflow();
        def.setVendor(dataflowTemplateSpecification.getVendor());
        def.setVersion(dataflowTemplateSpecification.getVersion());

        // A name that is already registered is rejected and the existing template is kept. Because
        // this method is synchronized, the check and the put cannot interleave with another
        // register or unregister.
        if (templates.containsKey(def.getName())) {
          throw new DataflowConfigurationException("Dataflow template [" + def.getName()
              + "] already deployed");
        }
        templates.put(def.getName(), def);
        logger.trace("Registered Template:  " + def.getName());

      }
      catch (DataflowConfigurationException e) {
        // Rethrown unchanged so that the duplicate-template message is not nested inside another
        // wrapper.
        throw e;
      }
      catch (Exception e) {
        throw new DataflowConfigurationException(e);
      }
    }
  }

  @ManagedOperation
  public synchronized void unregister(DataflowTemplateConfiguration dataflowTemplateConfiguration)
      throws DataflowConfigurationException {
    if (dataflowTemplateConfiguration != null) {
      try {
        DataflowTemplateSpecification dataflowTemplate = dataflowTemplateConfiguration
            .getDataflowTemplateSpecification();
        // The XML is parsed again only to learn the template's name. Removing a name that is not
        // registered does nothing.
        ImportedDataflow def = dataflowUnmarshaller.unmarshal(
            dataflowTemplate.getDataflowXML(),
            dataflowTemplate.getVariableReplacements());
        templates.remove(def.getName());
      }
      catch (Exception e) {
        throw new DataflowConfigurationException(e);
      }
    }
  }

  @ManagedAttribute(description = "List of template names")
  public Set<String> getTemplateNames() {
    // A live view: templates registered or unregistered later show up in it.
    return templates.keySet();
  }

  @Override
  public Collection<DataflowVersionDefinition> getAllTemplates() {
    return templates.values();
  }

  @Override
  public DataflowVersionDefinition getTemplate(String id) {
    return templates.get(id);
  }

  @Override
  public List<DataflowStage> getDataflowStages(String serverId) {
    // The persistence manager's collection is copied into a new list.
    Collection<DataflowStage> dataflowStages = dataflowPersistenceManager.listStages(serverId);
    return new ArrayList<DataflowStage>(dataflowStages);
  }

  @Override
  @ManagedOperation(description = "Returns true if there are any dataflows connected to this stage")
  @ManagedOperationParameter(name = "stageName", description = "Name of connected stage")
  public boolean isConnectedToDataflow(String stageName) {
    // Counts only dataflows that contain the stage directly; subflow use is not followed here.
    Set<String> dataflows = getDirectlyConnectedDataflows(stageName);
    return dataflows.size() > 0;
  }

  @Override
  @ManagedOperation(description = "Unpublish all dataflows connected to this stage")
  @ManagedOperationParameter(name = "stageName", description = "Name of connected stage")
  @Transactional
  public List<DataflowDescriptor> unpublishConnectedDataflows(String stageName) {
    return unpublishConnectedDataflows(stageName, true);
  }

  @Override
  @Transactional
  public List<DataflowDescriptor> unpublishConnectedDataflows(String stageName, boolean requiresCheckout) {
    List<DataflowDescriptor> problemDataflows = new ArrayList<DataflowDescriptor>();
    // Gathers the connected dataflows transitively, through subflows, and unexposes each one. A
    // failure does not stop the loop; that dataflow is added to the returned list instead.
    Set<String> dataflowIds = getConnectedDataflowsByStage(stageName, true);
    for (String dataflowId : dataflowIds) {
      DataflowVersionDefinition dataflow = getDataflow(dataflowId);
      try {
        unexpose(dataflow.getName());
      }
      catch (DataflowConfigurationException e) {
        DataflowDescriptor desc = new DataflowDescriptor(dataflowId, dataflow, true);
        problemDataflows.add(desc);
      }
    }
    return problemDataflows;
  }

  private String exportDataflow(DataflowVersionDefinition dataflow, boolean exposed)
      throws DataflowConfigurationException {
    // Rejects a null dataflow and a name that is empty after trimming, so a name of only spaces
    // counts as missing.
    if (dataflow == null) {
      throw new DataflowConfigurationException("null dataflow passed in.");
    }
    if ((dataflow.getName() == null) || (dataflow.getName().trim().length() == 0)) {
      throw new DataflowConfigurationException("Dataflow must have a valid name before exporting.");
    }
    try {
      // Wraps the definition in the same ImportedDataflow structure that import reads, so an
      // exported file can be imported again with its exposed flag.
      ImportedDataflow importedDataflow = new ImportedDataflow();
      importedDataflow.setDataflow(dataflow);
      importedDataflow.setExposed(exposed);
      ImportDataflowDefinitionMarshaller marshaller = new ImportDataflowDefinitionMarshaller();
      String XML = marshaller.marshall(importedDataflow);

      // Prefixes an XML comment with the export time, the user and the local host name, then
      // parses and reserializes the text with XMLUtil. A failed host-name lookup is wrapped like
      // any other error.
      String XML_WITH_COMMENT = "<!--Exported " + (new Date()) + " by " + getCurrentUser() + " from "
          + InetAddress.getLocalHost().getHostName() + "-->" + XML;

      Document doc = XMLUtil.createDocument(XML_WITH_COMMENT);
      return XMLUtil.asXML(doc);
    }
    catch (Exception e) {
      throw new DataflowConfigurationException(e);
    }
  }

  private String getCurrentUser() {
    // May return null when nobody is logged in; addDataflow replaces null with SYSTEM.
    return SecurityHelper.getInstance().getLoggedInUsername();
  }

  /**
   * Every dataflow gets ACEs for both the dataflow type and the expose type. A Job dataflow also
   * gets one for Platform.Job.
   */
  private void createAcl(DataflowVersionDefinition dataflow) {
    aclConfigurationManager.createAce("Platform.Dataflow", dataflow.getName());
    aclConfigurationManager.createAce("Platform.DataflowExpose", dataflow.getName());

    if (dataflow.getType() == DataflowType.Job) {
      aclConfigurationManager.createAce("Platform.Job", dataflow.getName());
    }
  }

  private void deleteAcl(String dataflowId) {
    // Removes the dataflow and expose ACEs that createAcl made.
    aclConfigurationManager.deleteAce("Platform.Dataflow", dataflowId);
    aclConfigurationManager.deleteAce("Platform.DataflowExpose", dataflowId);
  }

  private void persistDataflow(DataflowVersionDefinition dataflowVersionDefinition, String checkOutUser) {
    // Saves the definition as the current version. A non-null user then takes the checkout again;
    // a null user leaves the dataflow without a checkout.
    dataflowPersistenceManager.saveCurrent(dataflowVersionDefinition);

    // Keep the dataflow checked out to the given user after saving
    if (checkOutUser != null) {
      dataflowPersistenceManager.checkOut(dataflowVersionDefinition.getName(), checkOutUser);
    }
  }

  @Override
  @ManagedOperation(
      description = "Returns collection of dataflow names that are either directly or indirectly (via subflows) "
              + "using the provided stage")
  @ManagedOperationParameters( {
          @ManagedOperationParameter(name = "stageName", description = "Name of stage being checked"),
          @ManagedOperationParameter(
              name = "includeSubflows",
              description = "If true, traverses subflows.  If false, returns only dataflows that physically contain "
                      + "the stage.") })
  public Set<String> getConnectedDataflowsByStage(String stageName, boolean includeSubflows) {
    // Example: stage S sits directly in flow A, and A is used as a subflow stage in flow B, so the
    // result is {A, B}. Without subflows, only {A} is returned.
    if (includeSubflows) {
      Set<String> connectedDataflows = new HashSet<String>();
      addConnectedDataflows(connectedDataflows, stageName);
      return connectedDataflows;
    }
    else {
      return getDirectlyConnectedDataflows(stageName);
    }
  }

  @Override
  public Collection<DataflowDescriptor> listConnectedDataflowsByStage(String stageName) {
      return dataflowPersistenceManager.listConnectedDataflowsByStage(stageName);
  }

    @Override
    public Set<String> getConnectedDataflowsByReportTemplate(String reportTemplateName) {

        // A null name is rejected. The connected dataflows are reduced to their names, and
        // duplicate names collapse in the set.
        if(reportTemplateName == null){
            throw new IllegalArgumentException("reportTemplateName cannot be null");
        }

        return dataflowPersistenceManager.listConnectedDataflowsByReportTemplate(reportTemplateName).stream()
            .map(FlowDescriptor::getName)
            .collect(Collectors.toSet());
    }

  private void addConnectedDataflows(Set<String> connectedDataflows, String stageName) {
    // Each dataflow name found is looked up again as a stage name, since a dataflow used as a
    // subflow appears as a stage with that name.
    Set<String> definitions = getDirectlyConnectedDataflows(stageName);
    for (String definition : definitions) {
      // Names already in the set are not followed again, which stops repeated work and endless
      // recursion when flows refer to each other in a loop.
      if (!connectedDataflows.contains(definition)) {
        connectedDataflows.add(definition);
        addConnectedDataflows(connectedDataflows, definition);
      }
    }
  }

  private Set<String> getDirectlyConnectedDataflows(String stageName) {
    return dataflowPersistenceManager.listConnectedDataflowNamesByStage(stageName, false);
  }

  @Override
  public boolean isStageNameAvailable(String stageName) {
    // A stage name is free only when no dataflow already uses it as its name.
    assert stageName != null : "stageName cannot be null";
    return !dataflowExists(stageName);
  }

  /**
   * Sets the version name and comment on the passed object itself, then stores it as a new version
   * and returns that version's id.
   */
  private String commit(DataflowVersionDefinition dataflowVersionDefinition, String name, String comment) {
    dataflowVersionDefinition.setVersionName(name);
    dataflowVersionDefinition.setVersionComment(comment);
    return dataflowPersistenceManager.addVersion(dataflowVersionDefinition);
  }

  @Override
  public List<String> getSourceSinkStageNames(String dataflowName, boolean exposed, boolean overwritableOnly)
      throws DataflowConfigurationException {
    try {
      List<String> sourcesinkNames = new ArrayList<String>();
      DataflowVersionDefinition dataflowVersionDefinition;
      // The exposed version comes from the exposure manager, and the other case uses the current
      // saved version. Top-level stages start with an empty label prefix.
      if (exposed) {
        dataflowVersionDefinition = (DataflowVersionDefinition) exposureConfigurationManager
            .getExposedEntity(dataflowName, EntityType.Dataflow);
      }
      else {
        dataflowVersionDefinition = getDataflow(dataflowName);
      }

      addDataflowSourceSinkStageNames("", dataflowVersionDefinition.getStages(), overwritableOnly, sourcesinkNames);
      return sourcesinkNames;
    }
    catch (ValidationException e) {
      // A ValidationException becomes a generic invalid-dataflow error. A
      // DataflowConfigurationException is rethrown as it is, and anything else is wrapped.
      throw new DataflowConfigurationException("Invalide dataflow");
    }
    catch (DataflowConfigurationException e) {
      throw e;
    }
    catch (Exception e) {
      throw new DataflowConfigurationException(e);
    }
  }

  private boolean isSourceSinkStage(DataflowStageDefinition dataflowStageDefinition)
      throws DataflowConfigurationException {
    // Counts the required ports on each side, and a side that allows dynamic ports adds one.
    // Example: no inputs and one required output gives 0 and 1, a source. One required port on
    // each side gives false. Optional ports only and no dynamic ports gives 0 and 0, also false.
    StageMetadata stageMetadata = stageConfigurationManager.getStage(dataflowStageDefinition
        .getStageName());
    // A stage with no configured metadata aborts the whole collection, and the error names the
    // stage by its label.
    if (stageMetadata == null) {
      throw new DataflowConfigurationException("Stage " + dataflowStageDefinition.getLabel()
          + " has not been configured.");
    }
    List<Port> inputPorts = stageMetadata.getStageInterface().getInputPorts();
    List<Port> outputPorts = stageMetadata.getStageInterface().getOutputPorts();
    int inputPortNumber = 0;
    int outputPortNumber = 0;

    if (stageMetadata.isAllowDynamicInputPorts()) {
      inputPortNumber++;
    }

    if (stageMetadata.isAllowDynamicOutputPorts()) {
      outputPortNumber++;
    }

    if ((inputPorts != null) && !inputPorts.isEmpty()) {
      for (Port p : inputPorts) {
        if (!p.isOptional()) {
          inputPortNumber++;
        }
      }
    }

    if ((outputPorts != null) && !outputPorts.isEmpty()) {
      for (Port p : outputPorts) {
        if (!p.isOptional()) {
          outputPortNumber++;
        }
      }
    }

    return ((inputPortNumber == 0) && (outputPortNumber > 0))
        || ((inputPortNumber > 0) && (outputPortNumber == 0));
  }

  private void getSourceSinkStageNames(String dataflowLabel,
      DataflowVersionDefinition dataflowVersionDefinition,
      boolean overwritableOnly,
      List<String> sourcesinkNames) throws ValidationException,
      ExposureConfigurationException, DataflowConfigurationException {
    // An embedded stage with no child definition contributes nothing.
    if (dataflowVersionDefinition != null) {
        addDataflowSourceSinkStageNames(dataflowLabel, dataflowVersionDefinition.getStages(), overwritableOnly, sourcesinkNames);
      }
  }

  private void getSubflowSourceSinkStageNames(String dataflowLabel,
      String dataflowName,
      boolean overwritableOnly,
      List<String> sourcesinkNames) throws ValidationException,
      ExposureConfigurationException, DataflowConfigurationException {
    // A subflow is resolved by name through its exposed version only, so a subflow that is not
    // exposed contributes no names.
    DataflowVersionDefinition dataflowVersionDefinition = (DataflowVersionDefinition) exposureConfigurationManager
        .getExposedEntity(dataflowName, EntityType.Dataflow);
    if (dataflowVersionDefinition != null) {
      addDataflowSourceSinkStageNames(dataflowLabel, dataflowVersionDefinition.getStages(), overwritableOnly, sourcesinkNames);
    }
  }

  private void addDataflowSourceSinkStageNames(String dataflowLabel,
                                               Set<DataflowStageDefinition> dataflowStageDefinitions,
                                               boolean overwritableOnly,
                                               List<String> sourcesinkNames)
          throws ValidationException, ExposureConfigurationException, DataflowConfigurationException {
    if ((dataflowStageDefinitions != null) && !dataflowStageDefinitions.isEmpty()) {
      for (DataflowStageDefinition dataflowStageDefinition : dataflowStageDefinitions) {
        String stageLabel = dataflowStageDefinition.getLabel();
        // Nested labels are joined with dots. Example: an embedded stage labelled Inner containing
        // a stage labelled Reader yields Inner.Reader.
        if (!StringUtils.isEmpty(dataflowLabel)) {
          stageLabel = dataflowLabel + "." + stageLabel;
        }
        // Embedded flows are checked first, then subflows, then source or sink status. An embedded
        // or subflow stage is never reported itself, only the stages inside it.
        if (EMBEDDED_FLOW.equalsIgnoreCase(dataflowStageDefinition.getStageName())) {
          getSourceSinkStageNames(stageLabel,
            dataflowStageDefinition.getChildDataflowVersionDefinition(),
            overwritableOnly, sourcesinkNames);
        }
        else if (stageRuntimeProvider.isSubflowStage(dataflowStageDefinition.getStageName())) {
          getSubflowSourceSinkStageNames(stageLabel, dataflowStageDefinition.getStageName(),  overwritableOnly, sourcesinkNames);
        }
        else if (isSourceSinkStage(dataflowStageDefinition)) {
          // With overwritableOnly set, a source or sink stage is listed only if the runtime
          // provider reports it as overwritable.
          if (overwritableOnly) {
            if (stageRuntimeProvider.isOverwritableStage(dataflowStageDefinition)) {
              sourcesinkNames.add(stageLabel);
            }
          }
          else {
            sourcesinkNames.add(stageLabel);
          }
        }
      }
    }
  }
}
