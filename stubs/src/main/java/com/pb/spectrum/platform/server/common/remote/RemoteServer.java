// Stand-in for the platform's RemoteServer: a server this one works with - its name, host and port
// and the password used with it (kept encrypted) - stored as an entity. The local server is stored
// the same way under the name "localhost" and marked not remote once loaded.
package com.pb.spectrum.platform.server.common.remote;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

@NodeEntity(name = "RemoteServer")
public class RemoteServer extends ServerDefinition {

    private static final long serialVersionUID = 1L;

    /** The stored id; the store makes one for a server saved without it. */
    @Id(autoGenerate = true)
    private String id;
    private String host;
    private int port;
    private String user;
    @Property(encrypted = true)
    private String password;
    /** Whether this is another server rather than this one; not stored. */
    private transient boolean local;

    public RemoteServer(String id, String name) {
        super(id, name);
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isRemote() {
        return !local;
    }

    public void setRemote(boolean remote) {
        this.local = !remote;
    }

    @Override
    public String toString() {
        return getName() + " (" + host + ":" + port + (local ? ", local" : "") + ")";
    }
}
