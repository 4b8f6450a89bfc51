package com.solrovia.playfi.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * A listener to check the focus state changed in EditText, then show the owned Keyboard
 */
final class EditTextFocusListener implements View.OnFocusChangeListener{
    final EditText editText;
    final Context context;

    EditTextFocusListener(EditText editText, Context context){
        this.editText = editText;
        this.context = context;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Posted rather than run inline, so it runs after the focus change is handled. It fires on
        // both gaining and losing focus.
        editText.post(new ShowKeyboardRunnable(this));
    }
}
