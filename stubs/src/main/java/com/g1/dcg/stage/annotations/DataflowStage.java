// Stand-in for the platform's DataflowStage annotation: marks a stage class of a component archive
// and declares the stage type it provides - its name, settings class, ports, options, whether it is
// shown in the palette, offered as a service or feeds reports, and the archive tables it uses.
package com.g1.dcg.stage.annotations;

import com.g1.dcg.stage.Settings;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataflowStage {

    /** The name of the stage type. */
    String name();

    /** The class that reads the stage's settings text; Settings itself means the stage has none. */
    Class<? extends Settings> settings() default Settings.class;

    /** The names of the input ports, in order. */
    String[] inputPorts() default {};

    /** The names of the output ports, in order. */
    String[] outputPorts() default {};

    boolean dynamicInputs() default false;

    boolean dynamicOutputs() default false;

    boolean paletteItem() default true;

    /** Whether the stage is also offered as a service. */
    boolean service() default false;

    /** Whether the stage's output can feed a report. */
    boolean reportable() default false;

    /** The tables of the archive's schema (tables.xml) the stage uses. */
    String[] tables() default {};

    StageOption[] options() default {};
}
