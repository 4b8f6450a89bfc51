/*
 * On any focus change of a text field, gained or lost, posts a ShowKeyboardRunnable to the field's
 * message queue. The runnable reads this listener's editText and activity fields to request the
 * soft keyboard.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

class FocusChangeListener implements View.OnFocusChangeListener {

    final PlaylistsFragment owner;
    final EditText editText;
    final Activity activity;

    FocusChangeListener(PlaylistsFragment fragment, EditText editText, Activity activity) {
        owner = fragment;
        this.editText = editText;
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        editText.post(new ShowKeyboardRunnable(this));
    }
}
