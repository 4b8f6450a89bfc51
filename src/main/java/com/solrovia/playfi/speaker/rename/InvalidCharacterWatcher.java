package com.solrovia.playfi.speaker.rename;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.solrovia.playfi.speaker.util.ReservedCharacters;

/**
 * Trims the typed name when reserved characters appear and shows the title view whenever it did.
 */
class InvalidCharacterWatcher implements TextWatcher {
    final RenameCustomNameFragment fragment;

    InvalidCharacterWatcher(RenameCustomNameFragment fragment) {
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
        String editText = s.toString();
        boolean reservedCharactersWereRemoved = false;

        //Remove each reserved character found and set the new string on the EditText view
        char[] chars = editText.toCharArray();
        for (char c : chars) {
            if (ReservedCharacters.RESERVED_CHARACTERS.contains(c)) {
                editText = editText.replace(String.valueOf(c), "");
                reservedCharactersWereRemoved = true;
            }
        }
        if (reservedCharactersWereRemoved) {
            // setText runs afterTextChanged again on the shorter text before it returns. The
            // visibility set below runs after that nested pass, so it decides the final state.
            fragment.nameEditText.setText(editText);
            //Text entered so far has been modified, so re-set the cursor position at the end of the text
            fragment.nameEditText.setSelection(fragment.nameEditText.getText().length());
        }
        //Show the title based on whether reserved characters were removed or not
        if (reservedCharactersWereRemoved) {
            // The title stays visible only until an edit in which nothing is removed.
            fragment.titleView.setVisibility(View.VISIBLE);
        } else {
            fragment.titleView.setVisibility(View.GONE);
        }
    }
}
