package com.solrovia.playfi.widget;

import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.Logger;

class ExtraInfoLinkListener implements View.OnClickListener {
    final AbsLoginFragment owner;

    ExtraInfoLinkListener(AbsLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The default username doubles as the extra-info URL; when it fails the check, onPreLogin
        // runs instead.
        String extraInfo = owner.getDefaultUsername();
        if(i.a.a.b.f_2.c(extraInfo)) {
            ApplicationSingleton.openUrl(owner.U(), Uri.parse(extraInfo));
        } else {
            Logger.debug("AbsLoginFragment", "Extra Info action url is null..");
            owner.onPreLogin();
        }
    }
}
