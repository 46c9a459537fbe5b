// Stand-in for the platform's AccountPasswordPolicy: the rules new passwords must meet, kept as one
// stored entity. In the complex rule, "minLength" stands for the minimum length.
package com.g1.dcg.server.security;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

import java.io.Serializable;

@NodeEntity(name = "AccountPasswordPolicy")
public class AccountPasswordPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private String id = "AccountPasswordPolicyID";
    private boolean enableAdvanceControl;
    private int minLength;
    private boolean enableComplex;
    private String complexValidationRule;

    public boolean getEnableAdvanceControl() {
        return enableAdvanceControl;
    }

    public void setEnableAdvanceControl(boolean enableAdvanceControl) {
        this.enableAdvanceControl = enableAdvanceControl;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public boolean getEnableComplex() {
        return enableComplex;
    }

    public void setEnableComplex(boolean enableComplex) {
        this.enableComplex = enableComplex;
    }

    public String getComplexValidationRule() {
        return complexValidationRule;
    }

    public void setComplexValidationRule(String complexValidationRule) {
        this.complexValidationRule = complexValidationRule;
    }
}
