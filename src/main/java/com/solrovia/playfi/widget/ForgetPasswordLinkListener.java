/*
 * On click, opens the string from the owner's getServiceName as a URL through AppSession.openUrl.
 * When that string is null, empty or only whitespace, it logs and calls onPostLogin instead.
 */
package com.solrovia.playfi.widget;

import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;

class ForgetPasswordLinkListener implements View.OnClickListener {
    final AbsLoginFragment owner;

    ForgetPasswordLinkListener(AbsLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        String password = owner.getServiceName();
        if(org.apache.commons.lang3.StringUtils.isNotBlank(password)) {
            AppSession.openUrl(owner.getActivity(), Uri.parse(password));
        } else {
            Logger.debug("AbsLoginFragment", "Forget password url is null..");
            owner.onPostLogin();
        }
    }
}
