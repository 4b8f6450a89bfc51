package com.solrovia.playfi.widget;

import android.app.Activity;
import android.view.View;

import com.solrovia.playfi.AppSession;

/**
 * OK on the Spotify dialog: closes it and opens the Spotify app, or its store page when it is not
 * installed.
 */
class ConfirmClickListener implements View.OnClickListener {
    final SpotifyDialog owner;
    final Activity activity;

    ConfirmClickListener(SpotifyDialog owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
        AppSession.launchAppByPackage(activity, "com.spotify.music");
    }
}
