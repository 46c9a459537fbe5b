package com.pb.spectrum.platform.server.config.core.folder;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * Jackson mixin supplying the type information for Folder serialization.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property="@type")
@JsonSubTypes({
      // Lets JSON with an @type of FolderItem deserialize as the subclass; without this entry such
      // items would come back as plain Folder.
      @JsonSubTypes.Type(name="FolderItem", value = FolderItem.class)
})
@JsonTypeName("Folder")
public abstract class FolderMixin {
    // used for Jackson mixin's
}
