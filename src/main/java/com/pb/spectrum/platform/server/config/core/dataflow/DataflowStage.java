/*
 * Describes one stage of a dataflow: its ids, server id, label, name, owning DataflowDescriptor
 * and a set of version tags. It is indexed on stageName and bound to XML type "DataflowStage". The
 * full constructor starts the version set with the single tag LatestSaved.
 */
package com.pb.spectrum.platform.server.config.core.dataflow;

import com.pb.spectrum.api.persistence.Index;
import com.pb.spectrum.api.persistence.Indexes;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DataflowStage")
@Indexes(@Index(fields ="stageName"))
public class DataflowStage {
	/**
	 * Tag placed in versions by the full constructor.
	 */
	private static final String LATEST_SAVED = "LatestSaved";

    private String id;

    private String stageId;

    private String serverId;
    
    private String stageLabel;
    
    private String stageName;
    
    private DataflowDescriptor dataflow;
    
    private Set<String> versions;

    /**
     * dataflow and versions stay null until set, and toString reads both.
     */
    public DataflowStage() {
    }
    
    public DataflowStage(String id, String serverId, String stageLabel, String stageName, String stageId, DataflowDescriptor dataflowDescriptor) {
        this.id = id;
        this.serverId = serverId;
        this.stageLabel = stageLabel;
        this.stageName = stageName;
        this.stageId = stageId;
        this.dataflow = dataflowDescriptor;
        // A new set per stage, so later additions do not affect other stages.
        this.versions = new HashSet<>();
        this.versions.add(LATEST_SAVED);
    }

  
    /**
     * id has no setter; only the full constructor assigns it.
     */
    public String getId() {
        return id;
    }
    
    public String getServerId(){
    	return serverId;
    }
    
    public void setServerId(String serverId){
    	this.serverId = serverId;
    }
    
    public void setStageName(String stageName){
    	this.stageName = stageName;
    }
    
    public String getStageName(){
    	return stageName;
    }
     
    public void setStageId(String stageId){
    	this.stageId = stageId;
    }
    
    public String getStageId(){
    	return stageId;
    }
    
    public void setStageLabel(String stageLabel){
    	this.stageLabel = stageLabel;
    }
    
    public String getStageLabel(){
    	return this.stageLabel;
    }
       
	public DataflowDescriptor getDataflow() {
		return dataflow;
	}

	
	public void setDataflow(DataflowDescriptor dataflow) {
		this.dataflow = dataflow;
	}



    /**
     * Returns the stored set itself, not a copy, so changes made by callers affect this stage.
     */
    public Set<String> getVersions() {
        return versions;
    }

    public void setVersions(Set<String> versions) {
        this.versions = versions;
    }

    @Override
    public String toString () {
        // Reports only the number of version tags, not their values; needs dataflow and versions
        // to be non-null.
        return "dataflowId=" + dataflow.getId() + " stageLabel=" + stageLabel + " stageName=" + stageName + " stageId" + stageId + " versions" + versions.size();
    }

}
