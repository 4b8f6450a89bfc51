/*
 * Opens the Google Play Music app from the login activity when a launch intent exists, then exits
 * login; otherwise shows an OK-only alert telling the user to install it, worded differently on
 * Kindle devices.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.philips.playfi.R;

class PlayMusicLaunchClickListener implements View.OnClickListener {

    final GooglePlayLoginFragmentActivity activity;

    PlayMusicLaunchClickListener(GooglePlayLoginFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and that null selects the alert branch.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.playMusicApp.getPackageName());
        if (intent != null) {
            activity.startActivity(intent);
            activity.exitRequested = true;
            activity.exitLogin();
        } else {
            String message;
            String title;
            if(GooglePlayLoginFragmentActivity.isKindleDevice()){
                title = activity.getString(R.string.Google_Play_Music_Account_Not_Associated);
                message = activity.getString(R.string.Please_Install_Google_Play_Music_For_Kindle_Device_Message);
            }else {
                title = activity.getString(R.string.Google_Play_Music_is_not_installed);
                message = activity.getString(R.string.Please_install_the_google_play_music_app_and_asscociate_this_account);
            }
            AlertDialogHelper dialogHelper = new AlertDialogHelper();
            DialogInterface.OnClickListener listener = new PlayStoreInstallDialogListener(this);
            // The negative button text is null, so only OK appears; cancelable true lets a back
            // release report -4 to PlayStoreInstallDialogListener and dismiss the alert.
            dialogHelper.show(activity, title, message, activity.getString(R.string.OK), null, listener, true);
        }
    }
}
