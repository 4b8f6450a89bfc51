/*
 * On every focus change, gained or lost, posts a ShowSoftInputRunnable to the edit text, so the
 * keyboard request runs later on the view's queue.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.view.View;
import android.widget.EditText;

class SoftInputFocusListener implements View.OnFocusChangeListener {

    final LocationDialogFragment owner;
    final EditText editText;

    SoftInputFocusListener(LocationDialogFragment owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        editText.post(new ShowSoftInputRunnable(this));
    }
}
