// Stand-in for the platform's FileServerDescriptor: the kind of file server that serves a URL, by
// the label its connection type is registered under.
package com.pb.spectrum.platform.server.runtime.api.fileserver;

import java.io.Serializable;

public class FileServerDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String label;

    public FileServerDescriptor(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
