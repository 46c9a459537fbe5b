/*
 * Contract for storing, deleting and loading activity type definitions by name, and for resolving
 * an activity's id from its name.
 */
package com.pb.spectrum.platform.server.config.core.activity.persistence;

import com.pb.spectrum.platform.server.config.api.activity.ActivityTypeDefinition;

public interface ActivityPersistenceManager {
    void save(ActivityTypeDefinition definition);

    void delete(String name);

    ActivityTypeDefinition load(String name);

    String getActivityId(String activityName);
}
