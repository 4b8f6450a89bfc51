/*
 * Once the owner's alert dialog is shown, adjusts its positive button according to
 * owner.dialogType. The zip code and location retrieval types get a ZipCodeDialogClickListener2
 * bound to the edit text. The location setting type gets a LocationPermissionClickListener. The
 * create playlist type starts disabled while the text is blank.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;
import android.os.Build;
import android.widget.Button;
import android.widget.EditText;

import com.philips.playfi.R;

import org.apache.commons.lang3.StringUtils;

class DialogShowListener implements DialogInterface.OnShowListener {

    final LocationDialogFragment owner;

    DialogShowListener(LocationDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        switch (owner.dialogType) {
            case ZIP_CODE_DIALOG:
            case LOCATION_RETRIEVAL_DIALOG:
                try {
                    // Setting the listener on the shown button routes positive clicks to
                    // ZipCodeDialogClickListener2 instead of the listener the dialog was built
                    // with.
                    Button zipCodeSubmit = owner.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    // The edit text is passed on even if findViewById returns null; any exception
                    // in this block, such as a missing button, is swallowed.
                    final EditText dialogEditText = (EditText) owner.alertDialog.findViewById(R.id.edittext);
                    zipCodeSubmit.setOnClickListener(new ZipCodeDialogClickListener2(this, dialogEditText));
                } catch (Exception ignored) {
                    // We don't want to crash the app here.
                }
                break;
            case LOCATION_SETTING_DIALOG:
                Button confirm = owner.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                confirm.setOnClickListener(new LocationPermissionClickListener(this));
                break;
            case CREATE_PLAYLIST_DIALOG:
                EditText dialogEditTextPlaylist = (EditText) owner.alertDialog.findViewById(R.id.edittext);
                // The positive button starts disabled when StringUtils.isBlank holds for the current text. A
                // null edit text leaves the button as it is.
                if (dialogEditTextPlaylist != null && StringUtils.isBlank(dialogEditTextPlaylist.getText().toString())) {
                    owner.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    // Below Lollipop, the disabled state is also shown by dimming the button to
                    // half opacity.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        owner.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(0.5f);
                    }
                }
                break;
        }
    }
}
