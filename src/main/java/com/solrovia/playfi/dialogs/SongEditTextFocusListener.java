package com.solrovia.playfi.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

final class SongEditTextFocusListener implements View.OnFocusChangeListener {
    final EditText text;
    final Context context;

    SongEditTextFocusListener(EditText text, Context context) {
        this.text = text;
        this.context = context;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Posted instead of called directly so it runs after the focus change finishes. It runs
        // only when focus was gained.
        if (hasFocus) {
            text.post(new SongShowKeyboardRunnable(this));
        }
    }
}
