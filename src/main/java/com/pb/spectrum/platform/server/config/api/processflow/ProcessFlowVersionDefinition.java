package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Relationship;
import com.pb.spectrum.platform.server.config.api.dataflow.NotificationDefinition;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.versioning.Version;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One version of a process flow: its activities and the transitions between them, its properties
 * and notifications, and who last changed it when. Its id, version name and comment, and creator
 * come from {@link Version}. The activities are stored as vertices of their own ("activity"
 * edges); the transitions are stored on the version and name their activities by activity id, so
 * the version links them back to the very objects of its activity list when they are read. In the
 * same way, locations with the same location id are one location object across the activities,
 * and a reference location refers to that object.
 */
@NodeEntity(name = "ProcessFlowVersion")
public class ProcessFlowVersionDefinition extends Version {

    private static final long serialVersionUID = 1L;

    private String name;
    private String lastModifiedBy;
    private Date lastModifiedDate;
    /**
     * Activities are the only part kept as vertices of their own; transitions, properties and
     * notifications are stored with the version.
     */
    @Relationship(type = "activity", lifecycle = Relationship.Lifecycle.EMBEDDED)
    private List<ProcessFlowActivityDefinition> activities = new ArrayList<>();
    /**
     * Transitions name their activities only by activity id when stored; getTransitions links them
     * back to the objects in activities.
     */
    private List<ProcessFlowTransitionDefinition> transitions = new ArrayList<>();
    private Map<String, String> properties = new HashMap<>();
    private List<NotificationDefinition> notifications = new ArrayList<>();

    public ProcessFlowVersionDefinition() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    /** The process flow's name, which identifies the process flow a version belongs to. */
    @Override
    public String getEntityId() {
        // The name, not the version's id, so every version of one process flow shares this entity
        // id.
        return name;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ProcessFlow;
    }

    /**
     * The activities, in order; an empty list when none are set. Their locations are linked by
     * location id first.
     */
    public List<ProcessFlowActivityDefinition> getActivities() {
        // Linking runs on every call, so locations added since the last read are merged too. It
        // changes the activities' input and output arrays in place.
        linkLocations();
        return activities;
    }

    /** Sets the activities; null clears them. */
    public void setActivities(List<ProcessFlowActivityDefinition> activities) {
        // The list is kept, not copied; its locations are linked on the next getActivities, not
        // here.
        this.activities = activities == null ? new ArrayList<>() : activities;
    }

    /**
     * The transitions, in order; an empty list when none are set. A transition that names an
     * activity by id alone is linked first to the activity of that id in the activity list (the
     * last one, should ids repeat).
     */
    public List<ProcessFlowTransitionDefinition> getTransitions() {
        // Built fresh on each call from the field, so calling this links transitions but not
        // locations. A later activity with a repeated id replaces an earlier one here.
        Map<String, ProcessFlowActivityDefinition> activitiesById = new HashMap<>();
        for (ProcessFlowActivityDefinition activity : activities) {
            // An activity without an activity id cannot be named by a transition, so it is left
            // out.
            if (activity != null && activity.getActivityId() != null) {
                activitiesById.put(activity.getActivityId(), activity);
            }
        }
        for (ProcessFlowTransitionDefinition transition : transitions) {
            if (transition != null) {
                transition.link(activitiesById);
            }
        }
        return transitions;
    }

    /** Sets the transitions; null clears them. */
    public void setTransitions(List<ProcessFlowTransitionDefinition> transitions) {
        this.transitions = transitions == null ? new ArrayList<>() : transitions;
    }

    /** The properties; an empty map when none are set. */
    public Map<String, String> getProperties() {
        return properties;
    }

    /** Sets the properties; null clears them. */
    public void setProperties(Map<String, String> properties) {
        this.properties = properties == null ? new HashMap<>() : properties;
    }

    /** The notifications, in order; an empty list when none are set. */
    public List<NotificationDefinition> getNotifications() {
        return notifications;
    }

    /** Sets the notifications; null clears them. */
    public void setNotifications(List<NotificationDefinition> notifications) {
        this.notifications = notifications == null ? new ArrayList<>() : notifications;
    }

    /**
     * Makes the first location of each location id, in activity order, the one every input and
     * output with that id holds, and the one every reference location to that id refers to.
     */
    private void linkLocations() {
        // Two passes. Every location must be in the map before references are resolved, or a
        // reference to a later activity's location would not be found.
        Map<String, ActivityInterfaceLocation> locationsById = new HashMap<>();
        for (ProcessFlowActivityDefinition activity : activities) {
            if (activity != null) {
                shareLocations(activity.getInputs(), locationsById);
                shareLocations(activity.getOutputs(), locationsById);
            }
        }
        for (ProcessFlowActivityDefinition activity : activities) {
            if (activity != null) {
                linkReferences(activity.getInputs(), locationsById);
                linkReferences(activity.getOutputs(), locationsById);
            }
        }
    }

    private static void shareLocations(ActivityInterfaceLocation[] locations,
            Map<String, ActivityInterfaceLocation> locationsById) {
        for (int i = 0; i < locations.length; i++) {
            // A location without a location id is never merged and stays as it is.
            if (locations[i] != null && locations[i].getLocationId() != null) {
                ActivityInterfaceLocation first =
                        locationsById.putIfAbsent(locations[i].getLocationId(), locations[i]);
                if (first != null) {
                    locations[i] = first;
                }
            }
        }
    }

    private static void linkReferences(ActivityInterfaceLocation[] locations,
            Map<String, ActivityInterfaceLocation> locationsById) {
        for (ActivityInterfaceLocation location : locations) {
            if (location instanceof RefActivityLocation) {
                RefActivityLocation reference = (RefActivityLocation) location;
                // Looked up by the referred location's id, so a separately read copy of that
                // location is swapped for the shared object. An id not in the map leaves the ref
                // unchanged.
                ActivityInterfaceLocation referred = reference.getRef() != null
                        ? locationsById.get(reference.getRef().getLocationId()) : null;
                // Never points a reference at itself, which would make getLocation call itself
                // without end.
                if (referred != null && referred != reference) {
                    reference.setRef(referred);
                }
            }
        }
    }
}
