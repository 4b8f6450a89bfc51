/*
 * Keeps the owner's positive dialog button in step with the text; only afterTextChanged acts, the
 * other two callbacks are empty.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;

import org.apache.commons.lang3.StringUtils;

/**
 * After every edit, the positive button is enabled only while StringUtils.isNotBlank accepts the whole text.
 */
class EnableButtonTextWatcher implements TextWatcher {

    final LocationDialogFragment owner;

    EnableButtonTextWatcher(LocationDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only text counts as blank: "  " disables the button, while " a" enables it.
        if (StringUtils.isNotBlank(s.toString())) {
            owner.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            // Below Lollipop, alpha 1.0 and 0.5 mirror the enabled state, matching the half
            // opacity DialogShowListener sets when the dialog opens.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                owner.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1.0f);
            }
        }
        else {
            owner.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                owner.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(0.5f);
            }
        }
    }
}
