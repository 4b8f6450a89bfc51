/*
 * Dialog key listener that consumes search-key events whose repeat count is zero. It returns false
 * for every other key and for auto-repeated search events, so those get the dialog's normal
 * handling.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ModuleFragmentKeyListener implements DialogInterface.OnKeyListener{

    final ModuleFragment fragment;

    ModuleFragmentKeyListener(ModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
