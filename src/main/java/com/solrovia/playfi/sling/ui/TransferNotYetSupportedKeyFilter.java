/*
 * Key listener that returns true only for a non-repeated search key press, so that one event is
 * consumed.
 */
package com.solrovia.playfi.sling.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class TransferNotYetSupportedKeyFilter implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
