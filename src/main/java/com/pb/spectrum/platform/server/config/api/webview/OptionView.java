package com.pb.spectrum.platform.server.config.api.webview;

import com.g1.dcg.stage.metadata.LegalValue;
import com.g1.dcg.stage.metadata.Option;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An option of a service as its view shows it: the option itself, the values it may take, and the
 * kind of control it is shown with (text, checkbox, radio, list, dropdown, multiselect, integer,
 * decimal, ...).
 */
public class OptionView implements Serializable {

    private static final long serialVersionUID = 1L;

    private Option option;
    /**
     * Never null after either constructor or the setter, so callers may iterate without a check.
     */
    private List<LegalValue> legalValues = new ArrayList<>();
    private String type;

    public OptionView() {
    }

    /** The legal values are kept as given; null gives none. */
    public OptionView(Option option, List<LegalValue> legalValues, String type) {
        this.option = option;
        // Goes through the setter so a null list becomes empty here as well.
        setLegalValues(legalValues);
        this.type = type;
    }

    public Option getOption() {
        return option;
    }

    public void setOption(Option option) {
        this.option = option;
    }

    /** The values the option may take, in the order they are offered; an empty list for any value. */
    public List<LegalValue> getLegalValues() {
        return legalValues;
    }

    /** Sets the legal values; null clears them. */
    public void setLegalValues(List<LegalValue> legalValues) {
        // The given list is kept, not copied, so the caller's later changes show in this view.
        this.legalValues = legalValues == null ? new ArrayList<>() : legalValues;
    }

    /** The kind of control the option is shown with. */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
