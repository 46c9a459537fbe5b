package com.pb.spectrum.platform.server.config.api.service;

import java.io.Serializable;

/**
 * The configuration kept for a service. The callers so far only pass it on, so it carries nothing
 * yet.
 */
public class ServiceConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;
}
