package com.pb.spectrum.platform.server.config.api.dataflow;

import java.io.Serializable;

/**
 * Where the value of a dataflow option goes: a stage option or a group of options.
 */
public interface OptionTarget extends Serializable {
}
