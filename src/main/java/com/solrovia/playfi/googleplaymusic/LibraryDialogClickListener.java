/*
 * Button listener for a library-screen dialog. Only the positive button acts, by calling the
 * activity's onPositiveClick.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class LibraryDialogClickListener implements DialogInterface.OnClickListener {

    final GooglePlayMyLibraryFragmentActivity activity;

    LibraryDialogClickListener(GooglePlayMyLibraryFragmentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                //Do nothing.
                break;
            case DialogInterface.BUTTON_POSITIVE:
                activity.onPositiveClick();
                break;
            // Neutral or any other button value falls through without action, as negative does.
            default:
                break;
        }
    }
}
