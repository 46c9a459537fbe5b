// Stand-in for the platform's datetime Locale: a locale by its ISO language, country and variant
// codes, as a bean that can be written as XML; two are equal when their codes are.
package com.pb.spectrum.api.datetime;

import java.io.Serializable;
import java.util.Objects;

public class Locale implements Serializable {

    private static final long serialVersionUID = 1L;

    private String language;
    private String country;
    private String variant;

    public Locale() {
    }

    public Locale(String language, String country, String variant) {
        this.language = language;
        this.country = country;
        this.variant = variant;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public String getVariant() {
        return variant;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Locale)) {
            return false;
        }
        Locale other = (Locale) o;
        return Objects.equals(language, other.language) && Objects.equals(country, other.country)
                && Objects.equals(variant, other.variant);
    }

    @Override
    public int hashCode() {
        return Objects.hash(language, country, variant);
    }
}
