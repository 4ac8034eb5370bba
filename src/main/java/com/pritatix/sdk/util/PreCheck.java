/*
 * A small validation helper for strings that come from maps and settings.
 */
package com.pritatix.sdk.util;

public final class PreCheck {
    private PreCheck() {
    }

    /**
     * True when any value is null, blank, or the text "null" (what String.valueOf gives for a
     * missing map value).
     */
    public static boolean isAnyBlankOrNull(String... values) {
        for (String value : values) {
            // trim() catches whitespace-only values, and "null" is matched exactly, so "NULL"
            // passes; a call with no values returns false.
            if (value == null || value.trim().isEmpty() || "null".equals(value)) {
                return true;
            }
        }
        return false;
    }
}
