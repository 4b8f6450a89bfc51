/*
 * Submits the custom name when Enter goes down.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {

    final CustomNameFragment fragment;

    EnterKeyListener(CustomNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled, so one press submits once. The Enter release and all other
        // keys return false and fall through to default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    fragment.submitName();
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

}
