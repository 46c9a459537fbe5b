package com.pb.spectrum.platform.server.config.api.fileserver;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

/**
 * A named connection to a file server, at a URL whose protocol names the kind of file server.
 */
public class FileServerConnection implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String url;

    /**
     * Makes no URL check, unlike the other constructors; url stays null until set.
     */
    public FileServerConnection() {
    }

    /** @throws MalformedURLException if the URL is null or not an absolute URL */
    public FileServerConnection(String name, String url) throws MalformedURLException {
        this(null, name, url);
    }

    /** @throws MalformedURLException if the URL is null or not an absolute URL */
    public FileServerConnection(String id, String name, String url) throws MalformedURLException {
        if (url == null) {
            throw new MalformedURLException("No URL given for file server connection " + name);
        }
        // Built only as a check: new URL throws MalformedURLException for text without a protocol
        // or with an unknown one, before any field is set.
        new URL(url);
        this.id = id;
        this.name = name;
        this.url = url;
    }

    /** The store's id of the connection; null until stored. */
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

    /** The URL of the file server, as given. */
    public String getUrl() {
        return url;
    }

    /**
     * Takes the text as given; only the constructors check it.
     */
    public void setUrl(String url) {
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
        FileServerConnection other = (FileServerConnection) o;
        return Objects.equals(id, other.id) && Objects.equals(name, other.name) && Objects.equals(url, other.url);
    }

    @Override
    public int hashCode() {
        // Hashes the name alone, a part of what equals compares, so equal connections always share
        // a hash.
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return "FileServerConnection{id=" + id + ", name=" + name + ", url=" + url + '}';
    }
}
