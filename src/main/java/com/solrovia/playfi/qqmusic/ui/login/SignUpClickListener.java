/*
 * Sign-up handler: it opens the string from the fragment manager's getMessage, parsed as a URI, in
 * an ACTION_VIEW activity.
 */
package com.solrovia.playfi.qqmusic.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Button click listener for the Sign Up Button */
class SignUpClickListener implements  View.OnClickListener{
    final LoginFragment fragment;
    SignUpClickListener(LoginFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // Uses qqMusicManager, which LoginFragment sets in onAttach before the view exists.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.qqMusicManager.getMessage()));
        fragment.startActivity(intent);
    }
}
