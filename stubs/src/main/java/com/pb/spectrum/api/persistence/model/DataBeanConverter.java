// Stand-in for the platform's converter of data beans: component archive beans may look it up by its
// Platform.* name; nothing in this server calls it.
package com.pb.spectrum.api.persistence.model;

public class DataBeanConverter {
}
