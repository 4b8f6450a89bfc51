/*
 * Rejects text inserted at position 0, with no selected range, when its first character is a
 * space. It returns "" to drop the insert or null to keep it; other edits pass unchanged.
 */
package com.solrovia.playfi;

import android.text.InputFilter;
import android.text.Spanned;

class LeadingSpaceInputFilter implements InputFilter {
    final AppSession appManager;

    LeadingSpaceInputFilter(AppSession appManager) {
        this.appManager = appManager;
    }

    //lets the user not enter a leading space
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        if (source == null || source.length() <= 0) return "";

        if (dstart == dend && dstart == 0) {

            // Because dstart is 0 here, this tests the first inserted character, and returning ""
            // discards the whole insert, so " ab" typed at the start is kept as nothing.
            return Character.isSpaceChar(source.charAt(dstart)) ? "" : null;

        } else {
            return null;
        }
    }
}
