package com.ads.util;

public final class StringUtils {
    /**
     * Fast path empty string check.
     *
     * @param string string to check
     * @return True iff the string is empty or null
     */
    public static boolean isEmpty(String string) {
        // Null counts as empty, so callers need no separate null check.
        return (string == null) || string.equals("");
    }

}
