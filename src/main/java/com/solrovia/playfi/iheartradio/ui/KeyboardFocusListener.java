/*
 * On any focus change, gained or lost, posts a ShowKeyboardRunnable2 to the edit text, so the soft
 * keyboard is requested later on that view's queue.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class KeyboardFocusListener implements View.OnFocusChangeListener {

    final LocationDialogFragment owner;
    final EditText editText;
    final InputMethodManager inputMethod;

    KeyboardFocusListener(LocationDialogFragment owner, EditText editText, InputMethodManager inputMethod) {
        this.owner = owner;
        this.editText = editText;
        this.inputMethod = inputMethod;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        editText.post(new ShowKeyboardRunnable2(this));
    }
}
