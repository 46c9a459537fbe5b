package com.pb.spectrum.platform.server.config.api.application;

/**
 * Kinds of applications the server hosts.
 */
public enum ApplicationType {
    /**
     * The only kind, so a descriptor's type is WEB or null.
     */
    WEB
}
