/*
 * Asks for the soft keyboard when a field's focus changes, through a posted ShowKeyboardRunnable.
 */
package com.solrovia.playfi.speaker;

import android.view.View;
import android.widget.EditText;

class FocusKeyboardListener implements View.OnFocusChangeListener {

    final ZoneModule owner;
    final EditText editText;

    FocusKeyboardListener(ZoneModule owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Fires whether focus was gained or lost, because hasFocus is never checked.
        editText.post(new ShowKeyboardRunnable(this));
    }
}
