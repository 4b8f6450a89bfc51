/*
 * Key listener used by the grid fragment's progress dialog; it handles only the search key.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ProgressKeyListener implements DialogInterface.OnKeyListener {
    final PlayFiPresetGridFragment fragment;

    ProgressKeyListener(PlayFiPresetGridFragment pfpgf) {
        fragment = pfpgf;
    }

    /**
     * Returning false lets every other key through, as well as repeats of a held search key.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // consume the first press of the search key (84)
        return keyCode == 84 && event.getRepeatCount() == 0;
    }
}
