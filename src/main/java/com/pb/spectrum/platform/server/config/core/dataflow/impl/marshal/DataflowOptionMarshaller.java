/*
 * Writes a dataflow option to XML as a dataflow_option element that holds the wrapped option's
 * definition, written by a separate option marshaller, followed by a targets element. Each target
 * becomes either a stage_target with stage_id and option_name children or a group_target with a
 * type child. The element names come from DataflowOptionXML, which the matching unmarshaller also
 * uses to read them back.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.dcg.stage.metadata.Option;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOption;
import com.pb.spectrum.platform.server.config.api.dataflow.GroupTarget;
import com.pb.spectrum.platform.server.config.api.dataflow.OptionTarget;
import com.pb.spectrum.platform.server.config.api.dataflow.StageTarget;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Used to marshal out a DataflowOption.
 *
 */
public class DataflowOptionMarshaller extends AbstractMarshaller implements Marshaller<DataflowOption>, DataflowOptionXML {

    /**
     * Created once in the constructor and reused on every marshall call.
     */
    private Marshaller<Option> optionMarshaller;

    /**
     * Creates a DataflowOptionMarshaller.
     */
    public DataflowOptionMarshaller() {
        optionMarshaller = new OptionDefinitionMarshaller();
    }

    /**
     * {@inheritDoc}
     */
    public void marshall(DataflowOption dfOption, Node parentElement) throws MarshallerException {
        Element rootElement = addElement(parentElement, DATAFLOW_OPTION);

        // The option definition is written before the targets, so it comes first inside
        // dataflow_option.
        optionMarshaller.marshall(dfOption.getOption(), rootElement);
        addTargetsElement(rootElement, dfOption.getTargets());
    }

    /**
     * Add the targets element to the root.
     *
     * @param rootElement Root Element
     * @param targets List of Targets
     */
    private void addTargetsElement(Element rootElement, List<OptionTarget> targets) {
        // A null list writes no targets element at all, while an empty list writes an empty one;
        // the unmarshaller turns both cases into an empty list.
        if (targets != null) {
            Element targetsElement = addElement(rootElement, TARGETS, null);

            for (OptionTarget target : targets) {
                // Targets that are neither stage nor group targets are skipped without error.
                if (target instanceof StageTarget) {
                    StageTarget stageTarget = (StageTarget) target;
                    Element targetElement = addElement(targetsElement, STAGE_TARGET, null);
                    addElement(targetElement, STAGE_ID, stageTarget.getStageId());
                    addElement(targetElement, OPTION_NAME, stageTarget.getOptionName());
                } else if (target instanceof GroupTarget) {
                    GroupTarget groupTarget = (GroupTarget) target;
                    Element targetElement = addElement(targetsElement, GROUP_TARGET, null);
                    addElement(targetElement, TYPE, groupTarget.getType());
                }
            }
        }
    }
}
