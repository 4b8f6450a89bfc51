/*
 * Click handler for the forgot-password text: it parses the string from the fragment's manager
 * getCurrentArtistName as a URI and starts an ACTION_VIEW activity for it.
 */
package com.solrovia.playfi.qqmusic.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Forgot Password Text Click Listener for the Forgot Password Text View */
class ForgotPasswordClickListener implements View.OnClickListener {
    final LoginFragment fragment;
    ForgotPasswordClickListener(LoginFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // Relies on qqMusicManager having been set in LoginFragment.onAttach before any click can
        // arrive.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.qqMusicManager.getCurrentArtistName()));
        fragment.startActivity(intent);
    }
}
