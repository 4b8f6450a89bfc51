/*
 * Strips reserved characters from the group name field after each edit and sets the fragment's
 * hint view from whether anything was stripped.
 */
package com.solrovia.playfi.spotify.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.solrovia.playfi.speaker.util.ReservedCharacters;

/**
 * Watches the group name field for characters in ReservedCharacters.RESERVED_CHARACTERS and
 * shows hintView when text was removed.
 */
class GroupNameTextWatcher implements TextWatcher {

    final SpotifyGroupNameFragment fragment;

    GroupNameTextWatcher(final SpotifyGroupNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        int numCharsRemoved = 0;
        String newText = s.toString();
        // The loop walks the original characters while replace() drops every copy of a match from
        // newText. For "a##b" the count reaches 2 and newText becomes "ab"; only whether the count
        // is above zero is used.
        for (Character c : newText.toCharArray()) {
            if (ReservedCharacters.RESERVED_CHARACTERS.contains(c)) {
                newText = newText.replace(String.valueOf(c), "");
                ++numCharsRemoved;
            }
        }
        if (numCharsRemoved > 0) {
            fragment.nameEdit.setText(newText);
            // Places the cursor after the last character of the replaced text.
            fragment.nameEdit.setSelection(fragment.nameEdit.getText().length());
        }

        // Show the hint only when reserved characters were removed.
        if (numCharsRemoved > 0) {
            fragment.hintView.setVisibility(View.VISIBLE);
        } else {
            fragment.hintView.setVisibility(View.GONE);
        }
    }
}
