/*
 * Strips reserved characters from the custom name field as the user types, and tells
 * CustomNameFragment whether anything was removed so it can update its status.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.text.Editable;
import android.text.TextWatcher;

import com.solrovia.playfi.speaker.util.ReservedCharacters;

class CharacterFilterWatcher implements TextWatcher {
    final CustomNameFragment fragment;

    CharacterFilterWatcher( CustomNameFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing to do
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // nothing to do
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        boolean edited = false;

        // Each reserved character found anywhere in the text is removed from it.
        for (char ch : s.toString().toCharArray()) {
            if (ReservedCharacters.RESERVED_CHARACTERS.contains(ch)) {
                // replace drops every copy of the character at once, so a repeated reserved
                // character is fully removed on its first hit; later hits replace nothing but
                // still mark the text as edited.
                text = text.replace(String.valueOf(ch), "");
                edited = true;
            }
        }

        if (edited) {
            // setText runs this watcher again synchronously; that nested pass finds nothing and
            // reports false before this outer call reports true. The cursor is then moved to the
            // end of the filtered text.
            fragment.nameEditText.setText(text);
            fragment.nameEditText.setSelection(fragment.nameEditText.getText().length());
        }

        if (edited) {
            fragment.updateStatus(true);
        } else {
            fragment.updateStatus(false);
        }
    }
}
