// Stand-in for the platform's ComponentDeploymentBuilderFactory: reads a component descriptor of a
// component archive into the stage types it declares. The descriptor is
//   <component name="C">
//     <stage name="S" settings="x.y.SSettings" paletteItem="true" service="false" reportable="false"
//            dynamicInputs="false" dynamicOutputs="false" remotable="true">
//       <input name="in" optional="false"/> <output name="out"/>
//       <option name="o" type="string" label="O" description="..." default="v" min="" max=""
//               multiselect="false" product="" module="">
//         <legalValue value="v" label="V"/>
//       </option>
//       <table name="T"/>
//     </stage>
//   </component>
// where only the names are required; each stage gets the archive's name and product group.
package com.pb.spectrum.platform.server.common.deploy.car.component;

import com.g1.cdq.util.XMLUtil;
import com.g1.dcg.stage.metadata.LegalValue;
import com.g1.dcg.stage.metadata.Option;
import com.g1.dcg.stage.metadata.Port;
import com.g1.dcg.stage.metadata.StageInterface;
import com.pb.spectrum.platform.server.common.deploy.car.component.builder.Builder;
import com.pb.spectrum.platform.server.common.deploy.car.metadata.CarMetadata;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ComponentDeploymentBuilderFactory {

    private ComponentDeploymentBuilderFactory() {
    }

    /**
     * A builder of the component the document describes.
     *
     * @throws IllegalArgumentException the root is not <component>
     */
    public static Builder<ComponentDeployment> make(Document document, CarMetadata carMetadata) {
        Element root = document.getDocumentElement();
        if (!"component".equals(root.getNodeName())) {
            throw new IllegalArgumentException("Expected a <component> descriptor, found <" + root.getNodeName() + ">");
        }
        return () -> buildComponent(root, carMetadata);
    }

    private static ComponentDeployment buildComponent(Element root, CarMetadata carMetadata) {
        List<StageSpecification> specifications = new ArrayList<>();
        for (Element stage : XMLUtil.getChildren(root, "stage")) {
            specifications.add(buildStage(stage, carMetadata));
        }
        return new ComponentDeployment(attribute(root, "name"), specifications);
    }

    private static StageSpecification buildStage(Element stage, CarMetadata carMetadata) {
        String name = required(stage, "name", "stage");
        StageMetadata metadata = new StageMetadata();
        metadata.setName(name);
        metadata.setCarName(carMetadata.getName());
        metadata.setProductGroup(carMetadata.getProductGroup());
        metadata.setSettingsClassname(attribute(stage, "settings"));
        metadata.setPaletteItem(flag(stage, "paletteItem", true));
        metadata.setService(flag(stage, "service", false));
        metadata.setReportable(flag(stage, "reportable", false));
        metadata.setAllowDynamicInputPorts(flag(stage, "dynamicInputs", false));
        metadata.setAllowDynamicOutputPorts(flag(stage, "dynamicOutputs", false));
        metadata.setRemotable(flag(stage, "remotable", true));

        StageInterface stageInterface = new StageInterface();
        stageInterface.setName(name);
        stageInterface.setInputPorts(ports(stage, "input"));
        stageInterface.setOutputPorts(ports(stage, "output"));
        List<Option> options = new ArrayList<>();
        for (Element element : XMLUtil.getChildren(stage, "option")) {
            options.add(option(element));
        }
        stageInterface.setOptions(options);
        metadata.setStageInterface(stageInterface);

        List<String> tablenames = new ArrayList<>();
        for (Element table : XMLUtil.getChildren(stage, "table")) {
            tablenames.add(required(table, "name", "table"));
        }
        return new StageSpecification(metadata, tablenames);
    }

    private static List<Port> ports(Element stage, String kind) {
        List<Port> ports = new ArrayList<>();
        for (Element element : XMLUtil.getChildren(stage, kind)) {
            Port port = new Port();
            port.setName(required(element, "name", kind));
            port.setOptional(flag(element, "optional", false));
            ports.add(port);
        }
        return ports;
    }

    private static Option option(Element element) {
        String name = required(element, "name", "option");
        String type = attribute(element, "type");
        String label = attribute(element, "label");
        Option option = new Option(name, type != null ? type : "string", label != null ? label : name,
                attribute(element, "description"));
        // An absent default leaves none; default="" is an empty default.
        option.setDefaultValue(element.hasAttribute("default") ? element.getAttribute("default") : null);
        option.setMinValue(attribute(element, "min"));
        option.setMaxValue(attribute(element, "max"));
        option.setMultiselect(flag(element, "multiselect", false));
        option.setProduct(attribute(element, "product"));
        option.setModule(attribute(element, "module"));
        List<LegalValue> legalValues = new ArrayList<>();
        for (Element legalValue : XMLUtil.getChildren(element, "legalValue")) {
            String value = legalValue.getAttribute("value");
            String valueLabel = attribute(legalValue, "label");
            legalValues.add(new LegalValue(value, valueLabel != null ? valueLabel : value));
        }
        option.setLegalValues(legalValues);
        return option;
    }

    /** The trimmed attribute, or null when it is absent or blank. */
    private static String attribute(Element element, String name) {
        String value = element.getAttribute(name).trim();
        return value.isEmpty() ? null : value;
    }

    private static String required(Element element, String name, String kind) {
        String value = attribute(element, name);
        if (value == null) {
            throw new IllegalArgumentException("A <" + kind + "> has no " + name);
        }
        return value;
    }

    private static boolean flag(Element element, String name, boolean defaultValue) {
        String value = attribute(element, name);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
