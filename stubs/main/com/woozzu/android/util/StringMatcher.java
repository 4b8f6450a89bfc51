/*
 * Stand-in for the StringMatcher helper of the IndexableListView sample
 * (com.woozzu.android.util, not a served library): tells whether a section label starts with
 * the index letter that was touched.
 */
package com.woozzu.android.util;

public class StringMatcher {

    private StringMatcher() {
    }

    /** True when value starts with keyword, ignoring case; false when either is null or empty. */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null || value.isEmpty() || keyword.isEmpty()) {
            return false;
        }
        return value.regionMatches(true, 0, keyword, 0, keyword.length());
    }
}
