// Stand-in for the platform's LocaleUtil: writes a locale as the text "country|language|variant"
// (the form the conversion configuration documents, e.g. "US|en|" or "||" for the root locale) and
// reads it back.
package com.pb.spectrum.platform.server.common.locale;

import java.util.Locale;

public final class LocaleUtil {

    private static final String SEPARATOR = "|";

    private LocaleUtil() {
    }

    /** @return the text of the locale; null for null */
    public static String format(Locale locale) {
        if (locale == null) {
            return null;
        }
        return locale.getCountry() + SEPARATOR + locale.getLanguage() + SEPARATOR + locale.getVariant();
    }

    /**
     * @param value "country|language|variant", where trailing parts may be left out
     * @return the locale; null for null
     */
    public static Locale parse(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split("\\|", -1);
        String country = parts[0].trim();
        String language = parts.length > 1 ? parts[1].trim() : "";
        String variant = parts.length > 2 ? parts[2].trim() : "";
        return new Locale(language, country, variant);
    }
}
