package com.pb.spectrum.platform.server.config.api.datasource.jdbc;

import com.pb.spectrum.api.persistence.NodeEntity;

import java.io.Serializable;
import java.util.Objects;

/**
 * The location of one archive a JDBC driver's classes are loaded from, as an absolute URL. Stored
 * with the driver that holds it.
 */
@NodeEntity(name = "DataSourceDriverURL")
public class DataSourceDriverURL implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public DataSourceDriverURL() {
    }

    /**
     * The text is neither parsed nor checked here, so any string, or null, is kept as given.
     */
    public DataSourceDriverURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Equal only when the texts match exactly; no URL normalisation is done.
        return Objects.equals(url, ((DataSourceDriverURL) o).url);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(url);
    }

    @Override
    public String toString() {
        // Prints the URL alone, or "null" when none is set.
        return String.valueOf(url);
    }
}
