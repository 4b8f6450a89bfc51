package com.solrovia.playfi.sdk.controller;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for speaker names. Rejects a leading space and any
 * character the controller flags as invalid; empty or null input is
 * replaced by an empty string.
 *
 */

class NameInputFilter implements InputFilter {

    final PlayFiSingleton controller;

    NameInputFilter(PlayFiSingleton c) {
        controller = c;
    }

    /**
     * Returning null keeps the typed text unchanged, while "" drops the whole inserted chunk. One
     * invalid character rejects the entire paste.
     */
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source != null) {
            int length = source.length();
            if (length > 0) {
                //A space as the first character is rejected
                if (dstart == dend && dstart == 0
                        && start < end && source.charAt(start) == ' ') {
                    return "";
                }
                for (int i = start; i < end; i++) {
                    //Reject the input if it holds an invalid name char
                    if (controller.isInvalidNameChar(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        }
        // Null or empty source also yields "".
        return "";
    }
}
