/*
 * Posted by FocusChangeListener, it asks the activity's input method service to show the soft
 * keyboard for that listener's EditText, using SHOW_IMPLICIT. When the service is unavailable,
 * nothing happens.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {

    final FocusChangeListener host;

    ShowKeyboardRunnable(FocusChangeListener host) {
        this.host = host;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) host.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(host.editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
