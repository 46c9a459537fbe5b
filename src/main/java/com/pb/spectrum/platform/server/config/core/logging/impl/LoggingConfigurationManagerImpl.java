/*
 * Stores LoggingConfiguration entities through an EntityManager, keyed by log name. Each level is
 * pushed into a local LogManager, and every change is also published to a LoggingRuntimePublisher.
 * All three setters must be called before start, which registers the entity type and the ACL type,
 * then applies every stored configuration. Add, update and remove follow the same order: persist,
 * apply locally, then publish, and a publisher failure surfaces as LoggingConfigurationException.
 * A persistent flag that controls logging of the last record read on a stage error is also exposed
 * as a JMX attribute.
 */
package com.pb.spectrum.platform.server.config.core.logging.impl;

import com.g1.dcg.manager.PersistentAttribute;
import com.g1.dcg.manager.PersistentManager;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.logging.LogManager;
import com.pb.spectrum.platform.server.config.api.logging.LoggingConfiguration;
import com.pb.spectrum.platform.server.config.api.logging.LoggingConfigurationException;
import com.pb.spectrum.platform.server.config.api.logging.LoggingConfigurationNotFoundException;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.logging.LoggingConfigurationManager;
import com.pb.spectrum.platform.server.runtime.api.logging.LoggingRuntimeException;
import com.pb.spectrum.platform.server.runtime.api.logging.LoggingRuntimePublisher;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;

@ManagedResource(
    objectName = "com.pb.spectrum.platform.config:manager=LoggingConfigurationManager",
    description = "Logging Configuration Manager")
@PersistentManager (persistName="LoggingConfigurationManager")
public class LoggingConfigurationManagerImpl implements LoggingConfigurationManager {
    // The logger is keyed on the interface class rather than this implementation.
    private static final Log log = LogFactory.getLog(LoggingConfigurationManager.class);
    
    private static final String EVENT_LOG_PATH = "managers/PlatformConfiguration/log";
    
    private EntityManager entityManager;
    private AclConfigurationManager aclConfigurationManager;
    private LoggingRuntimePublisher loggingRuntimePublisher;
    // This LogManager is created here rather than injected, so every level change goes to this one
    // instance.
    private LogManager logManager = new LogManager();
    
    // Because it is persisted by the PersistentManager mechanism, the flag starts false only when
    // nothing has been stored.
    @PersistentAttribute
    private boolean logLastRecordReadOnError = false;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setAclConfigurationManager(AclConfigurationManager configMgr) {
        this.aclConfigurationManager = configMgr;
    }

    public void setLoggingRuntimePublisher(LoggingRuntimePublisher runtimePublisher) {
        this.loggingRuntimePublisher = runtimePublisher;
    }

    // Registering the entity must come before applyLoggingConfigurations, which queries that
    // entity. The type and entry created here are the 'Platform.Logging' and 'log' names used by
    // the hasPermission checks on the methods below.
    @SystemMethod
    public void start() {
        entityManager.registerEntity(LoggingConfiguration.class);
        
        this.aclConfigurationManager.registerType("Platform.Logging", 3, true);

        this.aclConfigurationManager.createAce("Platform.Logging", "log");

        // apply logging configurations upon startup
        applyLoggingConfigurations();
    }

    // With persistPolicy OnUpdate, the attribute is persisted each time the setter changes it.
    @ManagedAttribute(
            description = "Log the last read record when exception occurs in stage",
            defaultValue = "false",
            persistPolicy = "OnUpdate"
    )
    public boolean getLogLastRecordReadOnError() {
        return this.logLastRecordReadOnError;
    }
    
    @ManagedAttribute(description = "Log the last read record when exception occurs in stage")
    @PreAuthorize("hasPermission('log', 'Platform.Logging', 'WRITE')")
    public void setLogLastRecordReadOnError( boolean logLastRecord ) {
        this.logLastRecordReadOnError = logLastRecord;
    }
    
    @Transactional
    private void applyLoggingConfigurations() {
        // Configurations are applied in label order, so when two share a log name the later
        // label's level is the one left in effect.
        Collection<LoggingConfiguration> logConfigs = this.listLoggingConfigurations();
        
        for(LoggingConfiguration config : logConfigs) {
            this.applyLoggingConfiguration(config);
        }
    }
    
    @ManagedOperation
    @PreAuthorize("hasPermission('log', 'Platform.Logging', 'READ')")
    public Collection<LoggingConfiguration> listLoggingConfigurations() {
        // Sorting by label fixes the order of the returned list; the lookup key is the log name,
        // not the label.
        Select s = this.entityManager.createStatementBuilder().select(LoggingConfiguration.class).orderBy("label");
        Query<LoggingConfiguration> q = this.entityManager.createQuery(s);
        return q.execute().asList();
    }

    /** {@inheritDoc} */
    @Override
    @ManagedOperation(description = "Get a logging configuration by name")
    @ManagedOperationParameter(
        name = "logName",
        description = "LoggingConfiguration name")
    @PreAuthorize("hasPermission('log', 'Platform.Logging', 'READ')")
    public LoggingConfiguration getLoggingConfiguration(String logName) {
        if (log.isTraceEnabled()) {
            log.trace("Getting logging configuration " + logName);
        }

        // The result of the entity lookup is returned as is, with no not-found exception.
        LoggingConfiguration config =  performGet(logName);

        if (log.isTraceEnabled()) {
            log.trace("Returning logging configuration" + config);
        }
        return config;
    }

    /** {@inheritDoc} */
    @Override
    @ManagedOperation
    @Transactional
    public void addLoggingConfiguration(String label, String logName) throws LoggingConfigurationException {
        // Adding a name that already exists does nothing, and its current level is kept.
        LoggingConfiguration existingConfig = this.performGet(logName);
        
        if(existingConfig == null) {
            try {
                // A new configuration always starts at level "DEFAULT", whatever level it may have
                // had before it was removed.
                LoggingConfiguration newConfig = new LoggingConfiguration(logName, label, "DEFAULT");
            	this.performAdd(newConfig);
            	this.applyLoggingConfiguration(newConfig);
                
            	try {
                    this.loggingRuntimePublisher.changeLoggingConfiguration(newConfig);
                } catch (LoggingRuntimeException e) {
                    throw new LoggingConfigurationException(e);
                }
            }
            catch(Exception e) {
                // Any failure, including a publisher failure after a successful persist, is
                // swallowed when a row for logName exists afterwards. The call throws only when
                // the row is still missing.
                existingConfig = this.performGet(logName);
                if(existingConfig == null) {
                    throw new LoggingConfigurationException(e);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    @PreAuthorize("hasPermission('log', 'Platform.Logging', 'WRITE')")
    @Transactional
    public void updateLoggingConfiguration(LoggingConfiguration config) throws LoggingConfigurationException {
        // The log name on the passed object selects the stored row; only the level is compared
        // below.
        LoggingConfiguration existingConfig = this.performGet(config.getLogName());
        
        if(existingConfig == null) {
            throw new LoggingConfigurationNotFoundException("No LoggingConfiguration exists for name: " + config.getLogName());
        }
        
        // An unchanged level returns early, so nothing is persisted, applied or published for
        // changes to other fields.
        if(existingConfig.getLevel().equals(config.getLevel())) {
            return;
        }
        
        // If publishing fails below, the new level has already been persisted and applied to the
        // local LogManager before the exception is thrown.
        this.performUpdate(config);
        this.applyLoggingConfiguration(config);
           
        try {
            this.loggingRuntimePublisher.changeLoggingConfiguration(config);
        } catch (LoggingRuntimeException e) {
            throw new LoggingConfigurationException(e);
        }
    }

    /** {@inheritDoc} */
    @Override
    @ManagedOperation
    @PreAuthorize("hasPermission('log', 'Platform.Logging', 'WRITE')")
    @Transactional
    public void removeLoggingConfiguration(String logName) throws LoggingConfigurationException {
        LoggingConfiguration existingConfig = this.performGet(logName);
        
        if(existingConfig != null) {
            // Deleting comes before the level is cleared, so a failed delete that leaves the row
            // in place stops here and the local level stays untouched.
            this.performRemove(existingConfig);

            // set the level to null in existing configuration object, then apply to
            // log manager - will remove the configuration. Then publish that same 
            // configuration (null level) to the runtime publisher, which should remove
            // logging configuration there as well.
            existingConfig.setLevel(null);
            // Passing a null level is how the local LogManager learns the configuration is gone.
            this.applyLoggingConfiguration(existingConfig);

            try {
                loggingRuntimePublisher.changeLoggingConfiguration(existingConfig);
            } catch (LoggingRuntimeException e) {
                throw new LoggingConfigurationException(e);
            }
        }
        else {
            // Removing an unknown name is not an error; it only logs at debug level.
            if (log.isDebugEnabled()) {
                log.debug("Attempt to remove non-existing logging configuration of name: " + logName);
            }
        }
    }
    
    /** {@inheritDoc} */
    @Override
    @ManagedAttribute(description = "Get path to server event log")
    @PreAuthorize("hasPermission('log', 'Platform.Logging', 'READ')")
    public String getEventLogPath() {
        return EVENT_LOG_PATH;
    }

    // If persist throws a RuntimeException but the row can be found afterwards, the add counts as
    // a success; otherwise the original exception is rethrown.
    private void performAdd(LoggingConfiguration config) {
        try {
            this.entityManager.persist(config);
            if (log.isDebugEnabled()) {
                log.debug("Added " + config);
            }
        } catch (RuntimeException e) {
            LoggingConfiguration addedConfig = this.performGet(config.getLogName());
            if (addedConfig != null) {
                return;
            }
            throw e;
        }
    }

    // Unlike add and remove, this path has no recovery lookup, so any persist failure propagates
    // directly to updateLoggingConfiguration.
    private void performUpdate(LoggingConfiguration config) {
        this.entityManager.persist(config);
        if (log.isDebugEnabled()) {
            log.debug("Updated " + config);
        }
    }

    // This mirrors performAdd: a failure is ignored when the row is gone afterwards, and otherwise
    // it is wrapped in a PersistenceException.
    private void performRemove(LoggingConfiguration config) {
        try {
            this.entityManager.remove(LoggingConfiguration.class, config.getLogName());
            if (log.isDebugEnabled()) {
                log.debug("Removed " + config);
            }
        } catch (Exception ex) {
            LoggingConfiguration removedConfig = this.performGet(config.getLogName());
            if (removedConfig == null) {
                return;
            }
            throw new PersistenceException(ex);
        }
    }
    
    // The LogManager receives the log name together with the level, which may be null as in the
    // remove path.
    private void applyLoggingConfiguration(LoggingConfiguration config) {
        this.logManager.setLogLevel(config.getLogName(), config.getLevel());
    }
    
    // The log name is the entity key that add, update and remove all use for their lookups.
    private LoggingConfiguration performGet(String logName) {
        return this.entityManager.find(LoggingConfiguration.class, logName);
    }
}
