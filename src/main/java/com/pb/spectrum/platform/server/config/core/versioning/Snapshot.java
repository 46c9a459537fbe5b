/*
 * Serializable pair of a version id and a contents string, mapped as a persistence node entity
 * named VersionContents and bindable by JAXB as an XML root element. The empty constructor and the
 * setters let those frameworks build it field by field, while the two-argument constructor sets
 * both fields at once.
 */
package com.pb.spectrum.platform.server.config.core.versioning;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType
@NodeEntity(name = "VersionContents")
public class Snapshot implements Serializable {

    /**
     * versionId is both the entity's identity key and its stored property.
     */
    @Id
    @Property(name = "versionId")
    private String versionId;

    @Property(name = "contents")
    private String contents;

    public Snapshot() {
    }

    public Snapshot(String versionId, String contents) {
        this.versionId = versionId;
        this.contents = contents;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    @Override
    public String toString() {
        return "VersionSnapshot{" +
                ", contents='" + contents + '\'' +
                '}';
    }
}
