/*
 * Turns an Enter key press in the URL field into a save-and-close on the owning fragment.
 */
package com.solrovia.playfi.ifttt.ui;

import android.view.KeyEvent;
import android.view.View;

class CustomBaseUrlKeyListener implements View.OnKeyListener {

    final IFTTTCustomBaseUrlFragment fragment;

    CustomBaseUrlKeyListener(IFTTTCustomBaseUrlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half counts, so one press saves once. Returning true consumes it, and
        // any other key passes through to default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                keyCode == KeyEvent.KEYCODE_ENTER) {
            fragment.saveAndClose();
            return true;
        }
        return false;
    }
}
