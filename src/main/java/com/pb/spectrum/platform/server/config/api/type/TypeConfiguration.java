package com.pb.spectrum.platform.server.config.api.type;

import java.io.Serializable;

/**
 * The configuration of a field type known to the server. The callers so far only ask whether a
 * type of a given name has one, so it carries nothing yet.
 */
public class TypeConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;
}
