package com.solrovia.playfi.qqmusic.ui.login;

import android.content.Intent;
import android.view.View;

import b.n.a.LocalBroadcastManager;

import com.solrovia.playfi.qqmusic.ui.QQMusicLoginAuthActivity;

/** Button click listener for the Sign In Button */
class LoginClickListener implements View.OnClickListener {
  /**
   * The listener holds its fragment for as long as the sign-in button keeps it.
   */
  final LoginFragment fragment;

  LoginClickListener(LoginFragment fragment){
    this.fragment = fragment;
  }
  @Override
  public void onClick(View v) {
    // The pop-login broadcast is sent before the auth activity is started.
    Intent intent = new Intent("com.solrovia.playfi.qqmusic.pop_login_fragment");
    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(fragment.U());
    localBroadcastManager.a(intent);

    Intent loginAuthIntent = new Intent(fragment.U(), QQMusicLoginAuthActivity.class);
    // Extras are copied only when present, so the auth activity may start with none.
    if (fragment.Z() != null) {
      loginAuthIntent.putExtras(fragment.Z());
    }
    fragment.a(loginAuthIntent);
  }
}
