package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class MainMenuDialogClickListener implements DialogInterface.OnClickListener {
	
	final GooglePlayMainMenuFragment owner;
	
	MainMenuDialogClickListener(GooglePlayMainMenuFragment owner) {
		this.owner = owner;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts. The value from owner.getActivity() must be a
        // GooglePlayLoginFragmentActivity, or the cast throws ClassCastException. -4 and any
        // other value do nothing.
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                //Yes button clicked
                GooglePlayLoginFragmentActivity fragment = (GooglePlayLoginFragmentActivity) owner.getActivity();
                fragment.onConfirmed();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                //No button clicked
                break;

            case -4:
                break;
        }
    }
}
