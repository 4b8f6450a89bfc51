/*
 * On click, opens the string from the owner's getDefaultUsername as a URL through
 * AppSession.openUrl. When that string is null, empty or only whitespace, it logs and calls
 * onPreLogin instead.
 */
package com.solrovia.playfi.widget;

import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;

class ExtraInfoLinkListener implements View.OnClickListener {
    final AbsLoginFragment owner;

    ExtraInfoLinkListener(AbsLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        String extraInfo = owner.getDefaultUsername();
        if(org.apache.commons.lang3.StringUtils.isNotBlank(extraInfo)) {
            AppSession.openUrl(owner.getActivity(), Uri.parse(extraInfo));
        } else {
            Logger.debug("AbsLoginFragment", "Extra Info action url is null..");
            owner.onPreLogin();
        }
    }
}
