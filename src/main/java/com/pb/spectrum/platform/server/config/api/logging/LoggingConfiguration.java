package com.pb.spectrum.platform.server.config.api.logging;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

import java.io.Serializable;

/**
 * The level of a named logger, with a label to show; the level "DEFAULT" leaves the logger at the
 * level it inherits.
 */
@NodeEntity(name = "LoggingConfiguration")
public class LoggingConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The logger name is the store's key, so there is one configuration per logger.
     */
    @Id
    private String logName;
    private String label;
    private String level;

    public LoggingConfiguration(String logName, String label, String level) {
        this.logName = logName;
        this.label = label;
        this.level = level;
    }

    public String getLogName() {
        return logName;
    }

    public String getLabel() {
        return label;
    }

    public String getLevel() {
        return level;
    }

    /**
     * Only the level can change; name and label are fixed at construction.
     */
    public void setLevel(String level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return "LoggingConfiguration [" + logName + ", " + label + ", " + level + "]";
    }
}
