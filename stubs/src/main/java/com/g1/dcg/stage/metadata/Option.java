// Stand-in for the platform's Option: metadata of one stage or dataflow option - its name, type,
// labels, default and range, layout placement, legal values and dependency on another option. An
// option that names a product and module takes a database resource of that module as its value.
package com.g1.dcg.stage.metadata;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Option implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    private String label;
    private String labelId;
    private String description;
    private String descriptionId;
    private String defaultValue;
    private String minValue;
    private String maxValue;
    private String categoryId;
    private String groupId;
    private String sectionId;
    private int column;
    private boolean multiselect;
    private String product;
    private String module;
    private List<LegalValue> legalValues = new ArrayList<>();
    private DependentOption dependentOption;
    private String dependentExpression;
    private boolean visible = true;
    private String expression;

    @JsonCreator
    public Option(@JsonProperty("name") String name, @JsonProperty("type") String type,
            @JsonProperty("label") String label, @JsonProperty("description") String description) {
        this.name = name;
        this.type = type;
        this.label = label;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public void setDescriptionId(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public boolean isMultiselect() {
        return multiselect;
    }

    public void setMultiselect(boolean multiselect) {
        this.multiselect = multiselect;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    /** Whether the option's value names a database resource: it gives the product and module of one. */
    public boolean isDbResource() {
        return product != null && !product.isEmpty() && module != null && !module.isEmpty();
    }

    /**
     * Whether the option accepts the value: not null; one of the legal values where it has some (each
     * comma-separated value of a multiselect option); of its type where that is integer, long, short,
     * byte, double, float, decimal or boolean; and within the minimum and maximum set on a number.
     */
    public boolean isValidValue(String value) {
        if (value == null) {
            return false;
        }
        if (legalValues != null && !legalValues.isEmpty()) {
            for (String part : multiselect ? value.split(",", -1) : new String[] {value}) {
                if (legalValues.stream().noneMatch(l -> part.trim().equals(l.getValue()))) {
                    return false;
                }
            }
            return true;
        }
        String kind = type == null ? "" : type.toLowerCase(Locale.ROOT);
        try {
            BigDecimal number;
            switch (kind) {
                case "boolean":
                    return "true".equalsIgnoreCase(value.trim()) || "false".equalsIgnoreCase(value.trim());
                case "integer":
                case "int":
                case "long":
                case "short":
                case "byte":
                    number = new BigDecimal(Long.parseLong(value.trim()));
                    break;
                case "double":
                case "float":
                case "decimal":
                    number = new BigDecimal(value.trim());
                    break;
                default:
                    return true;
            }
            return (minValue == null || minValue.isEmpty() || number.compareTo(new BigDecimal(minValue.trim())) >= 0)
                    && (maxValue == null || maxValue.isEmpty() || number.compareTo(new BigDecimal(maxValue.trim())) <= 0);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public List<LegalValue> getLegalValues() {
        return legalValues;
    }

    public void setLegalValues(List<LegalValue> legalValues) {
        this.legalValues = legalValues;
    }

    public DependentOption getDependentOption() {
        return dependentOption;
    }

    public void setDependentOption(DependentOption dependentOption) {
        this.dependentOption = dependentOption;
    }

    public String getDependentExpression() {
        return dependentExpression;
    }

    public void setDependentExpression(String dependentExpression) {
        this.dependentExpression = dependentExpression;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
                && Arrays.equals(state(), ((Option) o).state());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(state());
    }

    private Object[] state() {
        return new Object[] {name, type, label, labelId, description, descriptionId, defaultValue,
            minValue, maxValue, categoryId, groupId, sectionId, column, multiselect, product, module,
            legalValues, dependentOption, dependentExpression, visible, expression};
    }
}
