package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Returning true consumes the key, so only a first Search press is withheld from the dialog; every
 * other key passes on.
 */
class SearchKeyDismissListener implements android.content.DialogInterface.OnKeyListener {
    final ModularAppCompatActivity activity;

    SearchKeyDismissListener(final ModularAppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog,
                         int keyCode,
                         KeyEvent event) {
        // Consume the 'search' key unless the event is an auto-repeat from holding the key down.
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
