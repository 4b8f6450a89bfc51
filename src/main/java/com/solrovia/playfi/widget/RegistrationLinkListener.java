package com.solrovia.playfi.widget;

import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.Logger;

class RegistrationLinkListener implements View.OnClickListener {
    final AbsLoginFragment owner;

    RegistrationLinkListener(AbsLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The footer text doubles as the registration URL; when it fails the check, the fragment's
        // login-error path runs instead of opening a link.
        String url = owner.getFooterText();
        // Only text that passes this check reaches Uri.parse and openUrl.
        if(i.a.a.b.f_2.c(url))
            ApplicationSingleton.openUrl(owner.U(), Uri.parse(url));
        else {
            Logger.debug("AbsLoginFragment", "Registration url is null");
            owner.onLoginError();
        }
    }
}
