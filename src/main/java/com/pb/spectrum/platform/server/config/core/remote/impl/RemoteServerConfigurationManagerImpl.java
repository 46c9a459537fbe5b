/*
 * Stores remote server records through the EntityManager, keeps one ACL entry per server name, and
 * reports each add, update, removal and refresh first to the RemoteServerSupport collaborator and
 * then to the runtime publisher. init must run first: it registers the entity and ACL types, then
 * loads the record named "localhost" into the localServer cache and marks it not remote. The id
 * and name lookups read that cache directly, and listRemoteServers leaves it out of its results.
 * start replays every listed server into the support collaborator. Name lookups build a Select and
 * pass it to a single-result helper that yields null when nothing matches.
 */
package com.pb.spectrum.platform.server.config.core.remote.impl;

import com.pb.spectrum.api.audit.log.Audit;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.CommonSystemUtils;
import com.pb.spectrum.platform.server.common.api.KeyValue;
import com.pb.spectrum.platform.server.common.api.LocalizedErrorInfo;
import com.pb.spectrum.platform.server.common.api.SpectrumException;
import com.pb.spectrum.platform.server.common.api.SpectrumLocalizedRuntimeException;
import com.pb.spectrum.platform.server.common.remote.RemoteServer;
import com.pb.spectrum.platform.server.common.remote.RemoteServerEntry;
import com.pb.spectrum.platform.server.common.remote.RemoteServerSupport;
import com.pb.spectrum.platform.server.common.remote.ServerDefinition;
import com.pb.spectrum.platform.server.config.api.remote.RemoteServerConfigurationException;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.remote.RemoteServerConfigurationManager;
import com.pb.spectrum.platform.server.runtime.api.remote.RemoteServerRuntimeProvider;
import com.pb.spectrum.platform.server.runtime.api.remote.RemoteServerRuntimePublisher;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.prepost.PostFilter;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;

/**
 * RemoteServer configuration provider. Implements additional features through the RemoteServerSupport interface.
 * 
 * @see RemoteServerSupport
 * 
 */
@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=RemoteServerConfigurationManager", description = "Remote Server Configuration Manager")
public class RemoteServerConfigurationManagerImpl implements RemoteServerConfigurationManager
{
  /**
   * The logger category is the interface name, not this class, so logging configuration must
   * target that name.
   */
  private static final Log log = LogFactory.getLog(RemoteServerConfigurationManager.class);
  
  /**
   * Used as the audit objectType only by the refresh and test operations; the other audited
   * methods spell the type out literally.
   */
  private static final String OBJECT_TYPE = "RemoteServer";
 
  private EntityManager entityManager;
  private AclConfigurationManager aclConfigurationManager;
  private RemoteServerRuntimeProvider remoteServerRuntimeProvider;
  private RemoteServerRuntimePublisher remoteServerRuntimePublisher;
  private RemoteServerSupport remoteServerSupport;
  /**
   * Null until getLocalServer first runs; nothing in this class clears it afterwards.
   */
  private RemoteServer localServer;
  
  public void setEntityManager(EntityManager entityManager)
  {
    this.entityManager = entityManager;
  }
  
  public void setAclConfigurationManager(AclConfigurationManager mgr)
  {
    this.aclConfigurationManager = mgr;
  }
    
  public void setRemoteServerRuntimeProvider(RemoteServerRuntimeProvider provider)
  { 
    this.remoteServerRuntimeProvider = provider;
  }
  
  public void setRemoteServerRuntimePublisher(RemoteServerRuntimePublisher publisher)
  {
    this.remoteServerRuntimePublisher = publisher;
  }
  
  public void setRemoteServerSupport(RemoteServerSupport remoteServerSupport)
  {
    this.remoteServerSupport = remoteServerSupport;
  }
    
  /**
   * Initialize the manager
   */
  @SystemMethod
  public void init()
  {
    // Registration comes first because the local lookup queries the RemoteServer entity type.
    // Loading the cache here lets getRemoteServerById and getRemoteServerByName read localServer
    // without a null check.
    performRegistration();
    getLocalServer(); //load and cache the local server.
  }
  
  /**
   * Populate runtime environment with remote servers.
   */
  @SystemMethod
  public void start()
  {
    // The list already excludes the local server, so only true remote servers are handed to the
    // support collaborator.
    List<RemoteServer> servers = listRemoteServers();
    
    for (RemoteServer rs : servers)
    {
      // Only SpectrumException is caught: one failing server is logged and the loop moves on to
      // the next, while runtime exceptions end start.
      try
      {
        remoteServerSupport.remoteServerAdded(rs);
      }
      catch (SpectrumException e)
      {
        log.error("Unable to register remote server " + rs, e);
      }
    }
  }
  
  private void performRegistration()
  {
    entityManager.registerEntity(RemoteServer.class);
    
    // Registers the ACL type that the hasPermission expressions on this class check against.
    aclConfigurationManager.registerType(REMOTESERVER_ACL_TYPE,
                                         15,
                                         true);
  }
  
  public String getServerVersion()
  {
    return CommonSystemUtils.VERSION;
  }
  
  /**
   * Get the local server definition, loading and caching it on first use.
   * @return the local server
   */
  @Override
  public ServerDefinition getLocalServer()
  {
    // Lazy load: the query runs only on the first call, and later calls return the cached
    // instance.
    if (this.localServer == null)
    {
      StatementBuilder builder = entityManager.createStatementBuilder();
      Select select = builder.select(RemoteServer.class)
                             .where(StatementBuilder.eq("name", "localhost"));
      
      // A stored record named "localhost" must exist. Without one, the helper returns null and the
      // next line fails with a NullPointerException.
      this.localServer = performGetSingleServer(select);
      this.localServer.setRemote(false);
    }
    return this.localServer;
  }
  
  /**
   * Add a new remote server
   * @param remoteServer the remote server to add
   * @return the added remote server
   */
  @Override
  @Transactional
  @PreAuthorize("hasPermission(#remoteServer.name, '" + REMOTESERVER_ACL_TYPE + "', 'CREATE')")
  @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Create",
  exceptionConvertsToError = true, objectId = "#remoteServer.name", objectType = "RemoteServer", tags = {"Configuration"})
  public RemoteServer addRemoteServer(RemoteServer remoteServer) throws SpectrumException
  {
    if (remoteServer == null)
    {
      throw new IllegalArgumentException("Remote server cannot be null");
    }
    
    // The name check goes through getRemoteServerByName, so the name "localhost" is rejected by
    // the cache check without running a query. The runtime exception makes Spring roll back the
    // transaction.
    if (getRemoteServerByName(remoteServer.getName()) != null)
    {
        throw new SpectrumLocalizedRuntimeException("Remote server already exists", 
                                                    "pb.remote.servers.create.error.serverExists", 
                                                    LocalizedErrorInfo.params(new KeyValue("name", remoteServer.getName())));
    }
    
    // The instance returned by persist replaces the argument, so the ACL entry, the notifications
    // and the return value all use the persisted entity.
    remoteServer = entityManager.persist(remoteServer);
    
    // A new ACL entry is created under the server name, so later permission checks on this name
    // resolve against it.
    aclConfigurationManager.createAce(REMOTESERVER_ACL_TYPE, remoteServer.getName());
    
    remoteServerSupport.remoteServerAdded(remoteServer);
    remoteServerRuntimePublisher.remoteServerAdded(remoteServer);
    
    return remoteServer;
  }

  /**
   * Does nothing; the support and publisher calls inside addRemoteServer do the work for this
   * event.
   */
  public void remoteServerAdded(RemoteServer remoteServer) throws SpectrumException
  {
    //no-op
  }
  
  /**
   * Updates the given remote server
   * @param remoteServer the remote server to update
   * @throws SpectrumException if the remote server cannot be updated
   */
  @Override
  @Transactional
  @PreAuthorize("hasPermission(#remoteServer.name, '" + REMOTESERVER_ACL_TYPE + "', 'WRITE')")
  @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Update",
  exceptionConvertsToError = true, objectId = "#remoteServer.name", objectType = "RemoteServer", tags = {"Configuration"})
  public void updateRemoteServer(RemoteServer remoteServer) throws SpectrumException
  {
    if (remoteServer == null)
    {
      throw new IllegalArgumentException("Remote server cannot be null");
    }
    
    if (remoteServer.getName() == null)
    {
      throw new IllegalArgumentException("Remote server cannot have null name");
    }
    
    // The stored record is loaded by id, so a rename shows up as a difference between the stored
    // name and the incoming name.
    RemoteServer currentRemoteServer = getRemoteServerById(remoteServer.getId());
    
    // keep the stored password when none is supplied
    if (remoteServer.getPassword() == null)
    {
      remoteServer.setPassword(currentRemoteServer.getPassword());
    }

    // Example: stored name "alpha", incoming name "beta". The code checks that "beta" is free,
    // then renames the ACE from alpha to beta. When the names are equal, the check is skipped so
    // the server does not clash with itself.
    if (!currentRemoteServer.getName().equals(remoteServer.getName()))
    {
      if (getRemoteServerByName(remoteServer.getName()) != null)
      {
        throw new SpectrumLocalizedRuntimeException("Remote server already exists", 
            "pb.remote.servers.create.error.serverExists", 
            LocalizedErrorInfo.params(new KeyValue("name", remoteServer.getName())));
      }
      aclConfigurationManager.renameAce(REMOTESERVER_ACL_TYPE, currentRemoteServer.getName(), remoteServer.getName());
    }
    
    // The support collaborator sees the old and new values before the save. The publisher is told
    // only after persist succeeds.
    remoteServerSupport.remoteServerUpdated(currentRemoteServer, remoteServer);
    entityManager.persist(remoteServer);
    remoteServerRuntimePublisher.remoteServerUpdated(currentRemoteServer, remoteServer);
  }

  /**
   * Does nothing; updateRemoteServer makes the real support and publisher calls.
   */
  public void remoteServerUpdated(RemoteServer existingRemoteServer, RemoteServer updatedRemoteServer) throws SpectrumException
  {
    //no-op
  }  
  
  /**
   * Remove the remote server with the given name
   * @param name name of the remote server
   * @throws SpectrumException if the remote server cannot be removed
   */
  @Override
  @ManagedOperation(description = "Delete the remote server with the given name")
  @ManagedOperationParameters(@ManagedOperationParameter(name = "name", description = "Name of the RemoteServer to delete"))
  @Transactional
  @PreAuthorize("hasPermission(#name, '" + REMOTESERVER_ACL_TYPE + "', 'DELETE')")
  @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Delete",
  exceptionConvertsToError = true, objectId = "#name", objectType = "RemoteServer", tags = {"Configuration"})
  public void removeRemoteServer(String name) throws SpectrumException
  {
    if (name == null)
    {
      throw new IllegalArgumentException("Remote server name cannot be null");
    }

    // Calls the query directly instead of getRemoteServerByName, so the cached local server is
    // never used as a shortcut here.
    RemoteServer remoteServer = performGetByName(name);
    
    // An unknown name is not an error. Only a debug line is written, and no ACL change or
    // notification takes place.
    if (remoteServer == null)
    {
      if (log.isDebugEnabled())
      {
        log.debug("Unable to load remote server [" + name + "]");
      }
    }
    else
    {
      // Order: support is notified, the entity is deleted by id, the ACE is deleted by name, and
      // the publisher is told last.
      remoteServerSupport.remoteServerRemoved(remoteServer);
      
      entityManager.remove(RemoteServer.class, remoteServer.getId());
      aclConfigurationManager.deleteAce(REMOTESERVER_ACL_TYPE, name);
      remoteServerRuntimePublisher.remoteServerRemoved(remoteServer);
    }
  }

  /**
   * Does nothing; removeRemoteServer makes the real calls.
   */
  public void remoteServerRemoved(RemoteServer remoteServer) throws SpectrumException
  {
    //no-op
  }
  
  /**
   * Spring Security drops any entry whose name the caller may not READ, after the method has built
   * its list.
   */
  @PostFilter("hasPermission(filterObject.name, '" + REMOTESERVER_ACL_TYPE + "', 'READ')")
  public List<RemoteServer> listRemoteServers()
  {
    StatementBuilder builder = entityManager.createStatementBuilder();
    Select select = builder.select(RemoteServer.class);
    
    List<RemoteServer> servers = queryServers(select);
    
    List<RemoteServer> remoteServers = new ArrayList<RemoteServer>();
    
    // Loads the local cache if needed. Servers are matched to it by name, not by id.
    String localServerName = getLocalServer().getName();
    
    for (RemoteServer server : servers)
    {
      if (!server.getName().equals(localServerName))
      {
        remoteServers.add(server);
      }
    }
    return remoteServers;
  }
  
  @Override
  public RemoteServer getRemoteServerById(String id)
  { 
    // Needs localServer already loaded by init or getLocalServer. An id equal to the local one
    // returns the cached instance without a query.
    if (this.localServer.getId().equals(id))
    {
      return this.localServer;
    }
    return performGetById(id);
  }
  
  public RemoteServer getRemoteServerByName(String name)
  {
    // Same shortcut by name: "localhost" returns the cached local server, and any other name runs
    // a query that may return null.
    if (this.localServer.getName().equals(name))
    {
      return this.localServer;
    }
    return performGetByName(name);
  }
  
  public RemoteServerEntry getRemoteServerEntry(ServerDefinition remoteServer)
  {
    // Delegates entirely to the support collaborator.
    return remoteServerSupport.getEntry(remoteServer);
  }
  
  /**
   * Refresh the list of known remote servers.
   * 
   * @throws SpectrumException if a remote server cannot be refreshed
   */
  @Override
  @Audit (module = "Platform", level = AuditLogger.Level.INFO, event = "Execute", exceptionConvertsToError=true,
          objectId = "Refresh", objectType = OBJECT_TYPE, tags = { "Configuration" })
  public void refreshRemoteServers() throws SpectrumException
  {
    // Iterates the filtered list, so the local server is never refreshed. The first
    // SpectrumException ends the loop and leaves the rest of the servers unrefreshed.
    for (RemoteServer remoteServer : listRemoteServers())
    {
      remoteServerSupport.remoteServerRefreshed(remoteServer);
      remoteServerRuntimePublisher.remoteServerRefreshed(remoteServer);
    }
  }
  
  /**
   * Does nothing; refreshRemoteServers makes the real calls.
   */
  public void remoteServerRefreshed(RemoteServer remoteServer) throws SpectrumException
  {
    // no-op
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void testRemoteServer(RemoteServer remoteServer) throws SpectrumException
  {
    // Checked only when the JVM runs with assertions enabled.
    assert remoteServer != null;
    
    if (!remoteServerRuntimeProvider.testRemoteServer(remoteServer))
    {
      // Example: host "db1", port 8080 gives "Unable to connect to db1:8080".
      throw new RemoteServerConfigurationException("Unable to connect to " +
                                                   remoteServer.getHost() + 
                                                   ":" +
                                                   remoteServer.getPort());
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  @ManagedOperation(description="Tests the remote server with the given name")
  @ManagedOperationParameters(@ManagedOperationParameter(name="name", description="Name of the RemoteServer to test"))
  @Audit(module="Platform",level=AuditLogger.Level.INFO,event="Test",exceptionConvertsToError=true,objectId="#remoteServerName",objectType= OBJECT_TYPE,tags={"Configuration"})
  public void testRemoteServer(String remoteServerName) throws SpectrumException
  {
    // Resolving by name lets "localhost" return the cached local server, so the local server can
    // be tested as well.
    RemoteServer remoteServer = getRemoteServerByName(remoteServerName);
    
    if (remoteServer == null)
    {
      throw new RemoteServerConfigurationException("No remote server with name: " +
                                                   remoteServerName);
    }
    
    testRemoteServer(remoteServer);
  }

  /**
   * Looks up by primary key through the EntityManager.
   */
  private RemoteServer performGetById(String id)
  {
    return entityManager.find(RemoteServer.class, id);
  }
  
  private RemoteServer performGetByName(String name)
  {
    StatementBuilder builder = entityManager.createStatementBuilder();
    Select select = builder.select(RemoteServer.class)
                           .where(StatementBuilder.eq("name", name));
    
    return performGetSingleServer(select);
  }
  
  private RemoteServer performGetSingleServer(Select select)
  {
    List<RemoteServer> matchingServers = queryServers(select);
    
    // Both a null result and an empty result mean no match, and the caller gets null.
    if (matchingServers == null || matchingServers.size() == 0)
    {
      return null;
    }
    
    // With assertions off, a query that matches more than one row returns whichever row comes
    // first.
    assert matchingServers.size() == 1;
    
    return matchingServers.get(0);
  }
  
  private List<RemoteServer> queryServers(Select select)
  {
    Query<RemoteServer> query = entityManager.createQuery(select);
    
    // The query and its results are logged only at trace level, so the strings are built only when
    // that level is enabled.
    List<RemoteServer> servers = query.execute().asList();
    
    if (log.isTraceEnabled())
    {
      log.trace("query=" + query);
      log.trace("servers=" + servers);
    }
    
    return servers;
  }
}
