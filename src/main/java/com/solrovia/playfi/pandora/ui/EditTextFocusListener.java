/*
 * Shows the soft keyboard for the rename field whenever its focus changes, posting the request to
 * the field's message queue rather than making it directly.
 */
package com.solrovia.playfi.pandora.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

class EditTextFocusListener implements View.OnFocusChangeListener {

    final PandoraAlertDialogFragment owner;
    final AppCompatEditText editText;

    EditTextFocusListener(PandoraAlertDialogFragment owner, AppCompatEditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Show keyboard
        editText.post(new ShowKeyboardRunnable(this));
    }

}
