/*
 * Submits the custom name when Enter goes down on the name field, returning true to consume that
 * event. The matching key-up and every other key return false and pass on to the view.
 */
package com.solrovia.playfi.speaker.rename;

import android.view.KeyEvent;
import android.view.View;

class RenameCustomNameEnterListener implements View.OnKeyListener {
    final RenameCustomNameFragment fragment;

    RenameCustomNameEnterListener(RenameCustomNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            fragment.submitName();
            return true;
        } else {
            return false;
        }
    }
}
