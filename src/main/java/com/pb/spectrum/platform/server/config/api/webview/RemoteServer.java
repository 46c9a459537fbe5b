/*
 * Holds a server's id and name as a serializable value. Two servers are equal only when both
 * fields match, with null matching null, and the hash is built from the same two fields, so equal
 * servers hash alike in sets and maps.
 */
package com.pb.spectrum.platform.server.config.api.webview;

import java.io.Serializable;
import java.util.Objects;

/**
 * A server a service view can run its service on, by id and name.
 */
public class RemoteServer implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public RemoteServer() {
    }

    public RemoteServer(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is compared rather than instanceof, so an instance of a subclass never equals a
        // plain RemoteServer, even with the same id and name.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RemoteServer other = (RemoteServer) o;
        return Objects.equals(id, other.id) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }
}
