/*
 * On click, opens the owner's getFooterText value as a URL via AppSession.openUrl. A null, empty
 * or whitespace-only value is logged, and onLoginError is called instead.
 */
package com.solrovia.playfi.widget;

import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;

class RegistrationLinkListener implements View.OnClickListener {
    final AbsLoginFragment owner;

    RegistrationLinkListener(AbsLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String url = owner.getFooterText();
        if(org.apache.commons.lang3.StringUtils.isNotBlank(url))
            AppSession.openUrl(owner.getActivity(), Uri.parse(url));
        else {
            Logger.debug("AbsLoginFragment", "Registration url is null");
            owner.onLoginError();
        }
    }
}
