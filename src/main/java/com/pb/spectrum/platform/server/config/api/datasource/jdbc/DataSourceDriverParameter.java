package com.pb.spectrum.platform.server.config.api.datasource.jdbc;

import com.pb.spectrum.api.persistence.NodeEntity;

import java.io.Serializable;
import java.util.Objects;

/**
 * A parameter of a JDBC driver beyond its connection URL: the option name a connection gives its
 * value under, and the token the driver takes it as. Stored with the driver that holds it.
 */
@NodeEntity(name = "DataSourceDriverParameter")
public class DataSourceDriverParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The two names are kept apart, so a connection's option key need not match the name the
     * driver takes the value under.
     */
    private String name;
    private String token;

    public DataSourceDriverParameter() {
    }

    public DataSourceDriverParameter(String name, String token) {
        this.name = name;
        this.token = token;
    }

    /** The option name a connection holds the value under. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name the driver takes the value under. */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Equal when both name and token match, with null matching null; parameters of different
     * drivers can therefore be equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DataSourceDriverParameter other = (DataSourceDriverParameter) o;
        return Objects.equals(name, other.name) && Objects.equals(token, other.token);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so parameter lists can be searched and compared
        // consistently.
        return Objects.hash(name, token);
    }

    @Override
    public String toString() {
        return "DataSourceDriverParameter{name=" + name + ", token=" + token + '}';
    }
}
