package com.pb.spectrum.platform.server.config.core.deploy.stage;

import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.annotations.DataflowStage;
import com.g1.dcg.stage.annotations.StageOption;
import com.g1.dcg.stage.metadata.LegalValue;
import com.g1.dcg.stage.metadata.Option;
import com.g1.dcg.stage.metadata.Port;
import com.g1.dcg.stage.metadata.StageInterface;
import com.pb.spectrum.platform.server.common.deploy.car.metadata.CarMetadata;
import com.pb.spectrum.platform.server.common.deploy.car.stage.DataSchema;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Makes the stage metadata of a stage class of a component archive from its {@link DataflowStage}
 * annotation: the stage's name (after the factory's prefix), interface, settings class, flags, the
 * archive it came from and its product group, and a schema with the archive tables it uses.
 */
public class StageMetadataFactory {

    /**
     * Appended to the stage name to name its schema: the stage "Parse" gets the schema
     * "ParseSchema".
     */
    private static final String SCHEMA_SUFFIX = "Schema";

    private final String namePrefix;
    private final String productGroup;
    private final DataSchema carSchema;
    private final CarMetadata carMetadata;

    /**
     * @param namePrefix   put before each stage's name; null or "" for none
     * @param productGroup the product group the stages are shown under; null for none
     * @param carSchema    the archive's tables; null when it has none
     * @param carMetadata  the archive the stages come from
     */
    public StageMetadataFactory(String namePrefix, String productGroup, DataSchema carSchema, CarMetadata carMetadata) {
        // Null becomes "" so the prefix can be joined to every name without a check. Prefix "My"
        // and name "Parse" give "MyParse".
        this.namePrefix = namePrefix != null ? namePrefix : "";
        this.productGroup = productGroup;
        this.carSchema = carSchema;
        this.carMetadata = carMetadata;
    }

    /**
     * @param stageClass a class annotated with {@link DataflowStage}
     * @return the stage's metadata; its version is left for the caller to set
     * @throws IllegalArgumentException the class is not annotated
     */
    public StageMetadata createStageRegistration(Class<?> stageClass) {
        DataflowStage annotation = stageClass.getAnnotation(DataflowStage.class);
        // Checked before any metadata is built, so an unannotated class yields no partial result.
        if (annotation == null) {
            throw new IllegalArgumentException(stageClass.getName() + " is not annotated with "
                    + DataflowStage.class.getSimpleName());
        }
        // A blank name falls back to the class's simple name.
        String baseName = annotation.name().trim().isEmpty() ? stageClass.getSimpleName() : annotation.name().trim();
        // The prefix also applies to the fallback name. The stage, its interface and its schema
        // all take this one name, so they always match.
        String stageName = namePrefix + baseName;

        StageMetadata stageMetadata = new StageMetadata();
        stageMetadata.setName(stageName);
        stageMetadata.setCarName(carMetadata.getName());
        stageMetadata.setProductGroup(productGroup);
        // A settings value of Settings.class itself is stored as null, meaning the stage has no
        // settings class.
        stageMetadata.setSettingsClassname(annotation.settings() == Settings.class ? null : annotation.settings().getName());
        stageMetadata.setAllowDynamicInputPorts(annotation.dynamicInputs());
        stageMetadata.setAllowDynamicOutputPorts(annotation.dynamicOutputs());
        stageMetadata.setPaletteItem(annotation.paletteItem());
        stageMetadata.setService(annotation.service());
        stageMetadata.setReportable(annotation.reportable());
        // The interface is built from the prefixed name, so it carries the same name as the stage.
        stageMetadata.setStageInterface(createStageInterface(stageName, annotation));

        // A schema is set only when the stage lists tables and the archive has a schema. Tables
        // listed without an archive schema are dropped silently.
        if (annotation.tables().length > 0 && carSchema != null) {
            DataSchema stageSchema = carSchema.newInstance(Arrays.asList(annotation.tables()));
            stageSchema.setName(stageName + SCHEMA_SUFFIX);
            stageMetadata.setSchema(stageSchema);
        }
        return stageMetadata;
    }

    private StageInterface createStageInterface(String stageName, DataflowStage annotation) {
        StageInterface stageInterface = new StageInterface();
        stageInterface.setName(stageName);
        stageInterface.setInputPorts(createPorts(annotation.inputPorts()));
        stageInterface.setOutputPorts(createPorts(annotation.outputPorts()));
        List<Option> options = new ArrayList<>();
        for (StageOption stageOption : annotation.options()) {
            options.add(createOption(stageOption));
        }
        stageInterface.setOptions(options);
        return stageInterface;
    }

    /**
     * Ports keep the order of the names. An empty array gives an empty list, never null.
     */
    private static List<Port> createPorts(String[] names) {
        List<Port> ports = new ArrayList<>();
        for (String name : names) {
            Port port = new Port();
            port.setName(name);
            ports.add(port);
        }
        return ports;
    }

    /** An empty label falls back to the name; an empty description or default means none. */
    private static Option createOption(StageOption stageOption) {
        String label = stageOption.label().isEmpty() ? stageOption.name() : stageOption.label();
        String description = stageOption.description().isEmpty() ? null : stageOption.description();
        Option option = new Option(stageOption.name(), stageOption.type(), label, description);
        option.setDefaultValue(stageOption.defaultValue().isEmpty() ? null : stageOption.defaultValue());
        List<LegalValue> legalValues = new ArrayList<>();
        // Each legal value is passed as both arguments, so its two parts are the same text.
        for (String value : stageOption.legalValues()) {
            legalValues.add(new LegalValue(value, value));
        }
        option.setLegalValues(legalValues);
        return option;
    }
}
