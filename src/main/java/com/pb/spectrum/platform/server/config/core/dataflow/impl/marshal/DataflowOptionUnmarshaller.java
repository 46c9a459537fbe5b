package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.XMLUtil;
import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.g1.dcg.stage.metadata.DependentOption;
import com.g1.dcg.stage.metadata.LegalValue;
import com.g1.dcg.stage.metadata.Option;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOption;
import com.pb.spectrum.platform.server.config.api.dataflow.GroupTarget;
import com.pb.spectrum.platform.server.config.api.dataflow.OptionTarget;
import com.pb.spectrum.platform.server.config.api.dataflow.StageTarget;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Unmarshaller for Dataflow Options.
 *
 */
public class DataflowOptionUnmarshaller extends AbstractMarshaller implements Unmarshaller<DataflowOption>, DataflowOptionXML {

    /**
     * Unmarshal a dataflow option.
     *
     * @param rootNode Root Node
     * @return DataflowOption
     *
     * @throws MarshallerException If any error occurs while parsing the document
     */
    public DataflowOption unmarshall(Node rootNode) throws MarshallerException {
        // Missing option and targets elements are tolerated. The result then has a null option and
        // an empty target list.
        DataflowOption dfOption = new DataflowOption();

        Element optionElement   = (Element)XMLUtil.getChild(rootNode, OPTION);
        if (optionElement != null) {
            dfOption.setOption(unmarshallOption(optionElement));
        }

        // getTargets accepts a null node and returns an empty list, so setTargets never receives
        // null here.
        dfOption.setTargets(getTargets(XMLUtil.getChild(rootNode, TARGETS)));

        return dfOption;
    }

    /**
     * Get the option targets for an option.
     *
     * @param targetsNode Targets Node
     * @return List
     *
     * @throws MarshallerException If any error occurs while parsing the document
     */
    private List<OptionTarget> getTargets(Node targetsNode) throws MarshallerException {
        List<OptionTarget> targets = new ArrayList<OptionTarget>();
        if (targetsNode != null) {
            // Stage targets are added before group targets, whatever order they had in the XML.
            // The original interleaving is not kept.
            targets.addAll(getStageTargets(targetsNode));
            targets.addAll(getGroupTargets(targetsNode));
        }
        return targets;
    }

    /**
     * Get the stage targets for an option.
     *
     * @param targetsNode Targets Node
     * @return List
     *
     * @throws MarshallerException If any error occurs while parsing the document
     */
    private List<StageTarget> getStageTargets(Node targetsNode) throws MarshallerException {
        List<StageTarget> stageTargets = new ArrayList<StageTarget>();

        for (Node currentNode : XMLUtil.getChildren(targetsNode, STAGE_TARGET)) {
            StageTarget currentTarget = new StageTarget();
            currentTarget.setStageId(XMLUtil.getNodeValue(currentNode, STAGE_ID));
            // A missing option_name reads as the empty string rather than null. A missing stage_id
            // stays as whatever getNodeValue returns without a default.
            currentTarget.setOptionName(XMLUtil.getNodeValue(currentNode, OPTION_NAME, ""));
            stageTargets.add(currentTarget);
        }

        return stageTargets;
    }

    /**
     * Get the group targets for an option.
     *
     * @param targetsNode Targets Node
     * @return List
     *
     * @throws MarshallerException If any error occurs while parsing the document
     */
    private List<GroupTarget> getGroupTargets(Node targetsNode) throws MarshallerException {
        List<GroupTarget> groupTargets = new ArrayList<GroupTarget>();

        for (Node currentNode : XMLUtil.getChildren(targetsNode, GROUP_TARGET)) {
            GroupTarget currentTarget = new GroupTarget();
            // The group type is read with no default.
            currentTarget.setType(XMLUtil.getNodeValue(currentNode, TYPE));
            groupTargets.add(currentTarget);
        }

        return groupTargets;
    }

    /**
     * Unmarshall a stage option.
     *
     * @param rootNode Node representing the option to unmarshall
     * @return Option which represents the node
     * @throws MarshallerException
     */
    public Option unmarshallOption(Node rootNode) throws MarshallerException {
        // Name, type, label and description are required by the Option constructor. Absent
        // elements pass through as read, with no default.
        Option option = new Option(XMLUtil.getNodeValue(rootNode, NAME), XMLUtil.getNodeValue(rootNode, TYPE),
                                   XMLUtil.getNodeValue(rootNode, LABEL), XMLUtil.getNodeValue(rootNode, DESCRIPTION));
        option.setDefaultValue(XMLUtil.getNodeValue(rootNode, DEFAULT_VALUE));
        option.setMinValue(XMLUtil.getNodeValue(rootNode, MIN_VALUE));
        option.setMaxValue(XMLUtil.getNodeValue(rootNode, MAX_VALUE));
        option.setCategoryId(XMLUtil.getNodeValue(rootNode, CATEGORY_ID_VALUE));
        option.setGroupId(XMLUtil.getNodeValue(rootNode, GROUP_ID_VALUE));
        option.setSectionId(XMLUtil.getNodeValue(rootNode, SECTION_ID_VALUE));
        // The column and multiselect values are parsed by XMLUtil helpers. Their behaviour on
        // missing or non-numeric text is decided there.
        option.setColumn(XMLUtil.getIntValue(rootNode, COLUMN_VALUE));
        option.setMultiselect(XMLUtil.getBooleanValue(rootNode, MULTISELECT_VALUE));
        option.setProduct(XMLUtil.getNodeValue(rootNode, PRODUCT_VALUE));
        option.setModule(XMLUtil.getNodeValue(rootNode, MODULE_VALUE));
        // A missing legal_values element yields an empty list, never null.
        option.setLegalValues(getLegalValues((Element)XMLUtil.getChild(rootNode, LEGAL_VALUES)));
        // A missing dependent_option element yields null, so callers must handle an option with no
        // dependency.
        option.setDependentOption(getDependentOption((Element)XMLUtil.getChild(rootNode, DEPENDENT_OPTION_VALUE)));
        // This uses the inherited getNodeValue rather than XMLUtil, unlike most fields here.
        option.setDependentExpression(getNodeValue(rootNode, DEPENDENT_EXPRESSION_VALUE));
        option.setLabelId(XMLUtil.getNodeValue(rootNode, LABEL_ID));
        option.setDescriptionId(XMLUtil.getNodeValue(rootNode, DESCRIPTION_ID));
        // Visibility defaults to true when the element is absent, so only an explicit false hides
        // an option.
        option.setVisible(getBooleanValue(rootNode, VISIBLE, true));
        option.setExpression(getNodeValue(rootNode, EXPRESSION));

        return option;
    }

    /**
     * Get the valid values for an option as a LegalValue object.
     *
     * @param legalValuesNode Node with information for an option's valid values
     * @return ArrayList of LegalValue objects representing an option's valid values
     * @throws MarshallerException
     */
    private ArrayList<LegalValue> getLegalValues(Element legalValuesNode)
    throws MarshallerException {

        ArrayList<LegalValue> legalValues = new ArrayList<LegalValue>();

        if (legalValuesNode != null) {
            // Each legal value keeps its document order. The value, label and label id are each
            // read without a default.
            for(Node currentNode : XMLUtil.getChildren(legalValuesNode, LEGAL_VALUE)) {
                LegalValue currentValue = new LegalValue(XMLUtil.getNodeValue(currentNode, VALUE),
                                                         XMLUtil.getNodeValue(currentNode, LABEL),
                                                         XMLUtil.getNodeValue(currentNode, LABEL_ID));
                legalValues.add(currentValue);
            }
        }

        return legalValues;
    }

    /**
     * Get the information for the dependent option for an option as a DependentOption object.
     *
     * @param dependentOptionNode Node with information for an option's dependent option
     * @return DependentOption object representing the relationship between an option and its dependent option
     * @throws MarshallerException
     */
    private DependentOption getDependentOption(Element dependentOptionNode)
    throws MarshallerException {

        // A null node means the option has no dependency.
        if (dependentOptionNode == null)
            return null;

        DependentOption dependentOption = new DependentOption();

        // Get name and enabled value from the node.
        String name         = XMLUtil.getNodeValue(dependentOptionNode, NAME);
        String enabledValue = XMLUtil.getNodeValue(dependentOptionNode, ENABLED_VALUE);

        // Initialize object.
        dependentOption.setName(name);
        dependentOption.setEnabledValue(enabledValue);

        return dependentOption;
    }
}
