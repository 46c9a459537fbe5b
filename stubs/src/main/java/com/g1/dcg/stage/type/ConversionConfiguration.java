// Stand-in for the platform's ConversionConfiguration: the settings field conversions run with - the
// action on a failed conversion, the default locale, and the options by key (null actions, default
// values and patterns, as "null.value.action.<group>" and "type_converter.<type>.<setting>").
package com.g1.dcg.stage.type;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ConversionConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private FailedTransformationAction defaultAction = FailedTransformationAction.FailDataflow;
    private Locale locale;
    private Map<String, Serializable> options = new HashMap<>();

    public FailedTransformationAction getDefaultAction() {
        return defaultAction;
    }

    public void setDefaultAction(FailedTransformationAction defaultAction) {
        this.defaultAction = defaultAction;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Map<String, Serializable> getOptions() {
        return options;
    }

    public void setOptions(Map<String, Serializable> options) {
        this.options = options == null ? new HashMap<>() : options;
    }
}
