// Stand-in for the platform's audit LogEvent: what was done to which object, with tags.
package com.pb.spectrum.api.audit.log;

import java.util.ArrayList;
import java.util.List;

public class LogEvent {

    private String objectId;
    private String objectType;
    private String event;
    private final List<String> tags = new ArrayList<>();

    public LogEvent(String objectId, String objectType, String event) {
        this.objectId = objectId;
        this.objectType = objectType;
        this.event = event;
    }

    public void tag(String tag) {
        tags.add(tag);
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    @Override
    public String toString() {
        return event + " " + objectType + " [" + objectId + "] " + tags;
    }
}
