/*
 * Sign-in handler: it broadcasts the pop_login_fragment action locally, then starts
 * QQMusicLoginAuthActivity. When the fragment has arguments, they are copied into that activity's
 * extras.
 */
package com.solrovia.playfi.qqmusic.ui.login;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.qqmusic.ui.QQMusicLoginAuthActivity;

/** Button click listener for the Sign In Button */
class LoginClickListener implements View.OnClickListener {
  final LoginFragment fragment;

  LoginClickListener(LoginFragment fragment){
    this.fragment = fragment;
  }
  @Override
  public void onClick(View v) {
    Intent intent = new Intent("com.solrovia.playfi.qqmusic.pop_login_fragment");
    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(fragment.getActivity());
    // Sent first, so receivers of the pop action are notified before the auth activity is
    // launched.
    localBroadcastManager.sendBroadcast(intent);

    Intent loginAuthIntent = new Intent(fragment.getActivity(), QQMusicLoginAuthActivity.class);
    if (fragment.getArguments() != null) {
      // Forwarding the arguments gives the auth activity the same extras the login screen was
      // opened with.
      loginAuthIntent.putExtras(fragment.getArguments());
    }
    fragment.startActivity(loginAuthIntent);
  }
}
