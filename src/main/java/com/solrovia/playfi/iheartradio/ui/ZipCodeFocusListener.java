/*
 * On every focus change, ignoring hasFocus, posts a ShowKeyboardRunnable built from itself to the
 * edit text, so that runnable runs later on the view's queue.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.view.View;
import android.widget.EditText;

class ZipCodeFocusListener implements View.OnFocusChangeListener {

    final LocationDialogFragment owner;
    final EditText editText;

    ZipCodeFocusListener(LocationDialogFragment owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        editText.post(new ShowKeyboardRunnable(this));
    }
}
