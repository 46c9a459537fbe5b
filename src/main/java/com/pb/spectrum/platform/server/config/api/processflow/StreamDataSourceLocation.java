package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.api.persistence.NodeEntity;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A data source location that is a stream read or written at a URL, such as a file.
 */
@NodeEntity(name = "StreamDataSourceLocation")
public class StreamDataSourceLocation extends DataSourceInterfaceLocation {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as text, so an unparsable value can still be stored and read back; url() parses it on
     * each call.
     */
    private String url;

    public StreamDataSourceLocation() {
    }

    /** The URL of the stream, as text; null when none is set. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The URL of the stream.
     *
     * @throws MalformedURLException when no URL is set or the text is no URL
     */
    public URL url() throws MalformedURLException {
        // Checked first, so a missing URL is reported as a MalformedURLException naming the
        // location id, like text that does not parse.
        if (url == null) {
            throw new MalformedURLException("No URL is set on stream location " + getLocationId());
        }
        return new URL(url);
    }
}
