/*
 * Dialog key listener that consumes the first search-key press by returning true and passes
 * repeats and all other keys on.
 */
package com.solrovia.playfi.preset.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyBlocker implements DialogInterface.OnKeyListener {
    @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
    }
}
