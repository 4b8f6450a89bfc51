/*
 * Click handler for the renew button. It broadcasts the login-fragment action through the owning
 * RenewSubscriptionFragment's broadcast manager, which must be set before any click.
 */
package com.solrovia.playfi.kkbox.ui.fragments;

import android.content.Intent;
import android.view.View;

class LoginClickListener implements View.OnClickListener
{
    final RenewSubscriptionFragment fragment;

    LoginClickListener(RenewSubscriptionFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.kkbox.login_fragment");
        fragment.listener.sendBroadcast(i);
    }
}
