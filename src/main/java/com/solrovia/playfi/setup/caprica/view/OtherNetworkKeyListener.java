/*
 * Key listener that calls the given OtherNetworkNameFragment's onNextClicked on an enter key-down
 * and consumes that event. Any other key or action returns false, so normal handling continues.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.KeyEvent;
import android.view.View;

class OtherNetworkKeyListener implements View.OnKeyListener {

    final OtherNetworkNameFragment fragment;

    OtherNetworkKeyListener(OtherNetworkNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            fragment.onNextClicked();
            return true;
        }
        return false;
    }
}
