/*
 * Exposes, through Spring's JMX annotations, operations that add or remove lineage and
 * impact-analysis transitions on a MetadataGraphManagerImpl. It also exposes read-only attributes
 * showing the manager's current head and tail include and exclude collections. Each operation
 * turns its three text arguments into typed values: the transition text goes through
 * parseTransition into a RelationshipTransition, the inclusion text through Inclusion.valueOf, and
 * the labels text through a comma split. All parsing happens before the manager is called, so
 * malformed input fails without reaching it. The manager must be injected through the setter
 * before any operation or attribute is used.
 */
package com.pb.spectrum.platform.server.config.core.metadata.graph.impl;

import com.pb.spectrum.api.metadata.Inclusion;
import com.pb.spectrum.api.metadata.Transitions.RelationshipTransition;

import static com.pb.spectrum.api.metadata.Transitions.label;

import java.util.Map;
import java.util.Set;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName="com.pb.spectrum.platform.config:manager=MetadataGraphManager", description="Metadata Graph Manager")
public class MetadataGraphManagerMBean
{
    /**
     * Every operation and attribute works on this manager, and the getters read its
     * package-visible fields directly. It stays null until the setter runs, so any call before
     * injection fails with a NullPointerException.
     */
    private MetadataGraphManagerImpl metadataGraphManager;
    
    /**
     * Injection point for the manager; no other code here assigns the field.
     */
    public void setMetadataGraphManager(final MetadataGraphManagerImpl metadataGraphManager)
    {
    	this.metadataGraphManager = metadataGraphManager;
    }
    
    /**
     * Registers a transition on the tail side for impact analysis. For example, transition
     * "platform_Dataflow-[stage]->platform_Stage" with labels
     * "platform_Dataflow,platform_DataflowVersion" yields a one-step outgoing
     * RelationshipTransition and a two-element label array for the manager.
     */
    @ManagedOperation(description="Register tail Impact Analysis transition")
    @ManagedOperationParameters({
        @ManagedOperationParameter(name = "transition", description = "Transition (i.e.: platform_Dataflow-[stage]->platform_Stage)"),
        @ManagedOperationParameter(name = "inclusion", description = "Whether to include transitions (Include or Exclude)"),
        @ManagedOperationParameter(name = "labels", description = "Comma separated list of labels (i.e.: platform_Dataflow,platform_DataflowVersion)")
      
    })
    public void registerTailImpactAnalysisTransition(final String transition, final String inclusion, final String labels)
    {
    	// A null or empty labels string becomes an empty array. Otherwise the text is split on
    	// commas with no trimming, so "a, b" gives "a" and " b". String.split also drops trailing
    	// empty entries, so "a,," gives just "a".
    	String[] labelArray = labels != null && !labels.isEmpty() ? labels.split(",") : new String[] {};
    	// Parsed before the manager is touched; an invalid pattern throws IllegalArgumentException
    	// here.
    	RelationshipTransition relationshipTransition = parseTransition(transition);
    	// Inclusion.valueOf needs the exact, case-sensitive constant name. Any other text throws
    	// IllegalArgumentException and null throws NullPointerException, both before the manager
    	// method runs.
    	metadataGraphManager.registerTailImpactAnalysisTransition(relationshipTransition, Inclusion.valueOf(inclusion), labelArray);
    }
    
    /**
     * Same argument handling as the tail impact-analysis registration, but delegates to the
     * manager's head-side registration.
     */
    @ManagedOperation(description="Register head Impact Analysis transition")
    @ManagedOperationParameters({
        @ManagedOperationParameter(name = "transition", description = "Transition (i.e.: platform_Dataflow-[stage]->platform_Stage)"),
        @ManagedOperationParameter(name = "inclusion", description = "Whether to include transitions (Include or Exclude)"),
        @ManagedOperationParameter(name = "labels", description = "Comma separated list of labels (i.e.: platform_Dataflow,platform_DataflowVersion)")
      
    })
    public void registerHeadImpactAnalysisTransition(final String transition, final String inclusion, final String labels)
    {
    	String[] labelArray = labels != null && !labels.isEmpty() ? labels.split(",") : new String[] {};
    	RelationshipTransition relationshipTransition = parseTransition(transition);
    	metadataGraphManager.registerHeadImpactAnalysisTransition(relationshipTransition, Inclusion.valueOf(inclusion), labelArray);
    }
    
    /**
     * Arguments are parsed exactly as in registration and passed to the manager's tail
     * impact-analysis unregister method.
     */
    @ManagedOperation(description="Unregister tail Impact Analysis transition")
    @ManagedOperationParameters({
        @ManagedOperationParameter(name = "transition", description = "Transition (i.e.: platform_Dataflow-[stage]->platform_Stage)"),
        @ManagedOperationParameter(name = "inclusion", description = "Whether to include transitions (Include or Exclude)"),
        @ManagedOperationParameter(name = "labels", description = "Comma separated list of labels (i.e.: platform_Dataflow,platform_DataflowVersion)")
      
    })
    public void unregisterTailImpactAnalysisTransition(final String transition, final String inclusion, final String labels)
    {
    	String[] labelArray = labels != null && !labels.isEmpty() ? labels.split(",") : new String[] {};
    	RelationshipTransition relationshipTransition = parseTransition(transition);
    	metadataGraphManager.unregisterTailImpactAnalysisTransition(relationshipTransition, Inclusion.valueOf(inclusion), labelArray);
    }
    
    /**
     * Arguments are parsed exactly as in registration and passed to the manager's head
     * impact-analysis unregister method.
     */
    @ManagedOperation(description="Unregister head Impact Analysis transition")
    @ManagedOperationParameters({
        @ManagedOperationParameter(name = "transition", description = "Transition (i.e.: platform_Dataflow-[stage]->platform_Stage)"),
        @ManagedOperationParameter(name = "inclusion", description = "Whether to include transitions (Include or Exclude)"),
        @ManagedOperationParameter(name = "labels", description = "Comma separated list of labels (i.e.: platform_Dataflow,platform_DataflowVersion)")
      
    })
    public void unregisterHeadImpactAnalysisTransition(final String transition, final String inclusion, final String labels)
    {
    	String[] labelArray = labels != null && !labels.isEmpty() ? labels.split(",") : new String[] {};
    	RelationshipTransition relationshipTransition = parseTransition(transition);
    	metadataGraphManager.unregisterHeadImpactAnalysisTransition(relationshipTransition, Inclusion.valueOf(inclusion), labelArray);
    }
    
    /**
     * Same parsing as the impact-analysis operations, delegating to the manager's tail lineage
     * registration.
     */
    @ManagedOperation(description="Register tail Lineage transition")
    @ManagedOperationParameters({
        @ManagedOperationParameter(name = "transition", description = "Transition (i.e.: platform_Dataflow-[stage]->platform_Stage)"),
        @ManagedOperationParameter(name = "inclusion", description = "Whether to include transitions (Include or Exclude)"),
        @ManagedOperationParameter(name = "labels", description = "Comma separated list of labels (i.e.: platform_Dataflow,platform_DataflowVersion)")
      
    })
    public void registerTailLineageTransition(final String transition, final String inclusion, final String labels)
    {
    	String[] labelArray = labels != null && !labels.isEmpty() ? labels.split(",") : new String[] {};
    	RelationshipTransition relationshipTransition = parseTransition(transition);
    	metadataGraphManager.registerTailLineageTransition(relationshipTransition, Inclusion.valueOf(inclusion), labelArray);
    }
    
    /**
     * Same parsing, delegating to the manager's head lineage registration.
     */
    @ManagedOperation(description="Register head Lineage transition")
    @ManagedOperationParameters({
        @ManagedOperationParameter(name = "transition", description = "Transition (i.e.: platform_Dataflow-[stage]->platform_Stage)"),
        @ManagedOperationParameter(name = "inclusion", description = "Whether to include transitions (Include or Exclude)"),
        @ManagedOperationParameter(name = "labels", description = "Comma separated list of labels (i.e.: platform_Dataflow,platform_DataflowVersion)")
      
    })
    public void registerHeadLineageTransition(final String transition, final String inclusion, final String labels)
    {
    	String[] labelArray = labels != null && !labels.isEmpty() ? labels.split(",") : new String[] {};
    	RelationshipTransition relationshipTransition = parseTransition(transition);
    	metadataGraphManager.registerHeadLineageTransition(relationshipTransition, Inclusion.valueOf(inclusion), labelArray);
    }
    
    /**
     * Same parsing, delegating to the manager's tail lineage unregister method.
     */
    @ManagedOperation(description="Unregister tail Lineage transition")
    @ManagedOperationParameters({
        @ManagedOperationParameter(name = "transition", description = "Transition (i.e.: platform_Dataflow-[stage]->platform_Stage)"),
        @ManagedOperationParameter(name = "inclusion", description = "Whether to include transitions (Include or Exclude)"),
        @ManagedOperationParameter(name = "labels", description = "Comma separated list of labels (i.e.: platform_Dataflow,platform_DataflowVersion)")
      
    })
    public void unregisterTailLineageTransition(final String transition, final String inclusion, final String labels)
    {
    	String[] labelArray = labels != null && !labels.isEmpty() ? labels.split(",") : new String[] {};
    	RelationshipTransition relationshipTransition = parseTransition(transition);
    	metadataGraphManager.unregisterTailLineageTransition(relationshipTransition, Inclusion.valueOf(inclusion), labelArray);
    }
    
    /**
     * Same parsing, delegating to the manager's head lineage unregister method.
     */
    @ManagedOperation(description="Unregister head Lineage transition")
    @ManagedOperationParameters({
        @ManagedOperationParameter(name = "transition", description = "Transition (i.e.: platform_Dataflow-[stage]->platform_Stage)"),
        @ManagedOperationParameter(name = "inclusion", description = "Whether to include transitions (Include or Exclude)"),
        @ManagedOperationParameter(name = "labels", description = "Comma separated list of labels (i.e.: platform_Dataflow,platform_DataflowVersion)")
      
    })
    public void unregisterHeadLineageTransition(final String transition, final String inclusion, final String labels)
    {
    	String[] labelArray = labels != null && !labels.isEmpty() ? labels.split(",") : new String[] {};
    	RelationshipTransition relationshipTransition = parseTransition(transition);
    	metadataGraphManager.unregisterHeadLineageTransition(relationshipTransition, Inclusion.valueOf(inclusion), labelArray);
    }

    /**
     * Attribute getters return the manager's own collection references without copying, so a JMX
     * read shows whatever the manager holds at that moment. These plain sets cover tail include
     * and exclude for lineage and impact analysis.
     */
    @ManagedAttribute
    public Set<String> getTailIncludeLineageTransitions() {
        return metadataGraphManager.tailIncludeLineageTransitions;
    }

    @ManagedAttribute
    public Set<String> getTailIncludeImpactAnalysisTransitions() {
        return metadataGraphManager.tailIncludeImpactAnalysisTransitions;
    }

    @ManagedAttribute
    public Set<String> getTailExcludeLineageTransitions() {
        return metadataGraphManager.tailExcludeLineageTransitions;
    }

    @ManagedAttribute
    public Set<String> getTailExcludeImpactAnalysisTransitions() {
        return metadataGraphManager.tailExcludeImpactAnalysisTransitions;
    }

    /**
     * Map-valued tail variants keyed by String with sets of String as values, again handed out as
     * the manager's own references.
     */
    @ManagedAttribute
    public Map<String, Set<String>> getTailIncludeLineageLabelTransitions() {
        return metadataGraphManager.tailIncludeLineageLabelTransitions;
    }

    @ManagedAttribute
    public Map<String, Set<String>> getTailIncludeImpactAnalysisLabelTransitions() {
        return metadataGraphManager.tailIncludeImpactAnalysisLabelTransitions;
    }

    @ManagedAttribute
    public Map<String, Set<String>> getTailExcludeLineageLabelTransitions() {
        return metadataGraphManager.tailExcludeLineageLabelTransitions;
    }

    @ManagedAttribute
    public Map<String, Set<String>> getTailExcludeImpactAnalysisLabelTransitions() {
        return metadataGraphManager.tailExcludeImpactAnalysisLabelTransitions;
    }

    /**
     * Head-side plain sets, mirroring the four tail sets above.
     */
    @ManagedAttribute
    public Set<String> getHeadIncludeLineageTransitions() {
        return metadataGraphManager.headIncludeLineageTransitions;
    }

    @ManagedAttribute
    public Set<String> getHeadIncludeImpactAnalysisTransitions() {
        return metadataGraphManager.headIncludeImpactAnalysisTransitions;
    }

    @ManagedAttribute
    public Set<String> getHeadExcludeLineageTransitions() {
        return metadataGraphManager.headExcludeLineageTransitions;
    }

    @ManagedAttribute
    public Set<String> getHeadExcludeImpactAnalysisTransitions() {
        return metadataGraphManager.headExcludeImpactAnalysisTransitions;
    }

    /**
     * Head-side map-valued variants, mirroring the tail maps.
     */
    @ManagedAttribute
    public Map<String, Set<String>> getHeadIncludeLineageLabelTransitions() {
        return metadataGraphManager.headIncludeLineageLabelTransitions;
    }

    @ManagedAttribute
    public Map<String, Set<String>> getHeadIncludeImpactAnalysisLabelTransitions() {
        return metadataGraphManager.headIncludeImpactAnalysisLabelTransitions;
    }

    @ManagedAttribute
    public Map<String, Set<String>> getHeadExcludeLineageLabelTransitions() {
        return metadataGraphManager.headExcludeLineageLabelTransitions;
    }

    @ManagedAttribute
    public Map<String, Set<String>> getHeadExcludeImpactAnalysisLabelTransitions() {
        return metadataGraphManager.headExcludeImpactAnalysisLabelTransitions;
    }
    
    /**
     * Builds a RelationshipTransition chain from text: label on the first part starts it, then
     * each relationship part and the label after it add one outgoing or incoming step. For
     * "A-[r]->B", the parts are "A", "r" and ">B". The loop runs once with i = 0, sees ">B" begin
     * with ">", and returns label("A").outgoing("r").label("B").
     */
    private RelationshipTransition parseTransition(final String transition)
    {
        // Splits "A-[rel]->B-[rel2]-<C" into labels and relationship types alternately;
        // the direction marker stays at the start (">") or end ("<") of the label parts
        String[] parts = transition.split("-\\[|\\]-");
        
        // Valid input splits into label, relationship, label and so on, which is an odd count of
        // at least three. "A-[r]" splits into "A" and "r]" because its closing bracket has no dash
        // after it, giving two parts, so it is rejected.
        if (parts.length < 3 || (parts.length % 2 == 0))
        {
            throw new IllegalArgumentException("Invalid transition. Must have at least one full relationship and follow this pattern: fromLabel-[relationshipType]->toLabel: " + transition);
        }
        
        // The first label has its direction markers removed too, so "A<" becomes "A".
        String initialPart = strip(parts[0]);
        RelationshipTransition relationshipTransition = label(initialPart);
        
        // Steps by two so parts[i + 1] is always a relationship type and parts[i + 2] the label
        // after it. Stopping before length - 2 keeps i + 2 in range: with five parts the loop runs
        // for i = 0 and i = 2.
        for (int i = 0; i < parts.length - 2; i += 2)
        {
            // Direction is read only from a leading ">" on the following label, and anything else
            // counts as incoming. For "A<-[r]-B" the parts are "A<", "r" and "B", giving
            // label("A").incoming("r").label("B").
            boolean outgoing = parts[i + 2].startsWith(">");
            
            if (outgoing)
            {
                // The relationship text is passed unstripped; only label parts lose their markers.
                relationshipTransition = relationshipTransition.outgoing(parts[i + 1]).label(strip(parts[i + 2]));
            }
            else
            {
                relationshipTransition = relationshipTransition.incoming(parts[i + 1]).label(strip(parts[i + 2]));
            }
        }
        
        return relationshipTransition;
    }
    
    /**
     * Removes at most one leading ">" and at most one trailing "<" from a label part, leaving
     * everything else, including whitespace, untouched.
     */
    private String strip(String value)
    {
        if (value.startsWith(">"))
        {
            value = value.substring(1, value.length());
        }
        
        // Checked on the value already shortened by the leading check, so ">B<" loses both markers
        // and becomes "B".
        if (value.endsWith("<"))
        {
            value = value.substring(0, value.length() - 1);
        }
        
        return value;
    }
}
