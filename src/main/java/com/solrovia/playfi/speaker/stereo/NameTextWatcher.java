/*
 * Keeps reserved characters out of the stereo name field of a StereoNameFragment. After each edit
 * it strips every reserved character from the text. When something was stripped, it writes the
 * cleaned text back and shows the fragment's title view as a notice; when nothing was stripped, it
 * hides the title view. The other two TextWatcher callbacks do nothing.
 */
package com.solrovia.playfi.speaker.stereo;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.solrovia.playfi.speaker.util.ReservedCharacters;

class NameTextWatcher implements TextWatcher {

    final StereoNameFragment fragment;

    NameTextWatcher(StereoNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {

        boolean bCharPresent = false;

        String string = editable.toString();
        char[] charArray = string.toCharArray();
        // Removes each reserved character found, wherever it is. For example, if c
        // is reserved, "abc" becomes "ab".
        for (char c : charArray) {
            if (ReservedCharacters.RESERVED_CHARACTERS.contains(c)) {
                bCharPresent = true;
                string = string.replace(String.valueOf(c), "");
            }
        }

        if (bCharPresent) {
            // setText calls this watcher again before it returns. That nested pass finds no
            // reserved characters and hides the title, and then the outer pass shows it again. The
            // cursor is moved to the end of the cleaned text.
            fragment.nameEdit.setText(string);
            fragment.nameEdit.setSelection(fragment.nameEdit.getText().length());
        }

        // The title stays visible only until the next edit that contains no reserved character.
        if (bCharPresent) {
            fragment.titleView.setVisibility(View.VISIBLE);
        } else {
            fragment.titleView.setVisibility(View.GONE);
        }
    }
}
