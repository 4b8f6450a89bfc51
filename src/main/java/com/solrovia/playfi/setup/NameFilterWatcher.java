package com.solrovia.playfi.setup;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovia.playfi.speaker.util.ReservedCharacters;

class NameFilterWatcher implements TextWatcher {
    final SetupCustomNameActivity activity;
    final EditText editText;
    final TextView warningView;

    NameFilterWatcher(SetupCustomNameActivity activity, EditText editText, TextView warningView) {
        this.activity = activity;
        this.editText = editText;
        this.warningView = warningView;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String string = s.toString();
        boolean flag = false;

        //check Edit text string
        char[] string_arr = string.toCharArray();
        for(char ch: string_arr)
            if(ReservedCharacters.RESERVED_CHARACTERS.contains(ch))
            {
                flag = true;
                // Each reserved character found is removed from the string, so
                // typing "a#b" leaves "ab".
                string = string.replace(String.valueOf(ch), "");
            }

        //set editText to the new string if flag is true
        if(flag) {
            // setText runs this watcher again. That pass hides the warning when the text is clean,
            // and the visibility set below runs afterwards, so it wins.
            editText.setText(string);
            // Keeps the cursor at the end after the text is replaced.
            editText.setSelection(editText.getText().length());
        }

        //show text view if flag is true
        if(flag)
            warningView.setVisibility(View.VISIBLE);
        else
            warningView.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }
}
