/*
 * Declares two constants, Head and Tail, with no fields or behavior.
 */
package com.pb.spectrum.platform.server.config.core.metadata.graph.impl;

public enum PathType
{
    Head, Tail
}
