/*
 * On a click, starts a manual sign-in with autoLogin cleared, copying username and password from
 * the fields into the owner before startLogin.
 */
package com.solrovia.playfi.widget;

import android.view.View;

class SearchSubmitClickListener implements View.OnClickListener {

    final AbsLoginFragment owner;

    SearchSubmitClickListener(AbsLoginFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(View view) {
        owner.autoLogin = false;
        owner.username = owner.usernameEditText.getText().toString();
        owner.password = owner.passwordEditText.getText().toString();
        owner.startLogin(owner.username, owner.password);
    }
}
