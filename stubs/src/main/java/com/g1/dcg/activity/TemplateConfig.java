// Stand-in for the platform's TemplateConfig: the configuration of an activity of a process flow as
// handed to the metadata persisters registered for its activity type.
package com.g1.dcg.activity;

public interface TemplateConfig {
}
