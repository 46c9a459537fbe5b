package com.pb.spectrum.platform.server.config.core.remote;

import com.pb.spectrum.platform.server.common.api.SpectrumException;
import com.pb.spectrum.platform.server.common.remote.RemoteServer;
import com.pb.spectrum.platform.server.common.remote.RemoteServerVersionProvider;
import com.pb.spectrum.platform.server.config.api.remote.RemoteServerConfigurationProvider;

/**
 * Extends the read-only provider and version views with operations that change the stored remote
 * server definitions.
 */
public interface RemoteServerConfigurationManager extends RemoteServerConfigurationProvider, RemoteServerVersionProvider
{
  /**
   * ACL type name used by the implementation to register the type, create, rename and delete
   * entries, and check permissions. Entries stored under one name are not found under another.
   */
  public static final String REMOTESERVER_ACL_TYPE = "Platform.Remote Server";
  
  /**
   * Add a new remote server
   *
   * @param remoteServer the new remote server to add
   * @return the added remote server
   * @throws SpectrumException if the remote server cannot be added.
   */
  public RemoteServer addRemoteServer(RemoteServer remoteServer) throws SpectrumException;

  /**
   * Update an existing remote servers definition with the values provided in newRemoteServer
   *
   * @param newRemoteServer the remoteServer object representing the remote server to be updated.
   * @throws SpectrumException 
   */
  public void updateRemoteServer(RemoteServer newRemoteServer) throws SpectrumException;

  /**
   * Remove a remote server with the given name
   *
   * @param name the name of the remote server to remove
   * @throws SpectrumException 
   */
  public void removeRemoteServer(String name) throws SpectrumException;

  /**
   * Tests a remote server to see if it exists and is running.
   * 
   * @param remoteServer new remote server definition to test
   * @throws SpectrumException 
   */
  public void testRemoteServer(RemoteServer remoteServer) throws SpectrumException;

  /**
   * Test the remote server with the given name
   * 
   * @param remoteServerName
   * @throws SpectrumException 
   */
  public void testRemoteServer(String remoteServerName) throws SpectrumException;
  
  /**
   * Refresh the list of known remote servers.
   * 
   * @throws SpectrumException 
   */
  public void refreshRemoteServers() throws SpectrumException;
}
