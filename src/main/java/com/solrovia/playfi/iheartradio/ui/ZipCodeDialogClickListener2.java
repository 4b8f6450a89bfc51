/*
 * Submit handler for the zip code dialog: hides the keyboard when the input method is active,
 * dismisses the owner's alert dialog, then submits the zip code, passing whether the dialog type
 * is ZIP_CODE_DIALOG.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.view.View;
import android.widget.EditText;

class ZipCodeDialogClickListener2 implements View.OnClickListener {

    final DialogShowListener owner;
    final EditText searchField;

    ZipCodeDialogClickListener2(DialogShowListener listener, EditText search) {
        owner = listener;
        searchField = search;
    }

    @Override
    public void onClick(View v) {
        // Runs before the dismiss, while the search field is still attached to its window and its
        // token is current.
        if (owner.owner.inputMethodManager.isActive()) {
            if (searchField != null) {
                owner.owner.inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            }
        }
        owner.owner.alertDialog.dismiss();
        owner.owner.submitZipCode(owner.owner.dialogType == LocationDialogFragment.AlertDialogType.ZIP_CODE_DIALOG);
    }
}
