// Stand-in for the platform's VariableSubstitution: replaces variables written between two markers,
// such as !name!, with their values from a map.
package com.g1.cdq.util;

import java.util.Map;

public final class VariableSubstitution {

    private VariableSubstitution() {
    }

    /**
     * Scans left to right; a marker followed by a name in the map and a closing marker is replaced by
     * the value. Unknown names (and names mapped to null) are left as they are, and their closing
     * marker may open the next variable. Replaced values are not scanned again.
     *
     * @return the text with the variables replaced; null text gives null
     */
    public static String substitute(String text, Map<String, String> vars, String marker) {
        if (text == null || vars == null || vars.isEmpty() || marker == null || marker.isEmpty()) {
            return text;
        }
        StringBuilder result = new StringBuilder(text.length());
        int done = 0;
        int start = text.indexOf(marker);
        while (start >= 0) {
            int end = text.indexOf(marker, start + marker.length());
            if (end < 0) {
                break;
            }
            String value = vars.get(text.substring(start + marker.length(), end));
            if (value != null) {
                result.append(text, done, start).append(value);
                done = end + marker.length();
                start = text.indexOf(marker, done);
            } else {
                start = end;
            }
        }
        return result.append(text, done, text.length()).toString();
    }
}
