/*
 * Handles taps on the login fragment's button3. It reads the free-trial URL from the manager at
 * each click, so a URL that arrives later is picked up. The toast text is the fragment's field
 * filled in onActivityCreated.
 */
package com.solrovia.playfi.siriusxm.login;

import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;

/**
 * Opens the manager's free-trial URL. When the URL is blank, it shows
 * urlNotAvailableMessage in a long toast instead.
 */
class UrlOpenClickListener implements View.OnClickListener {

    final SiriusXmLoginFragment loginFragment;

    UrlOpenClickListener(SiriusXmLoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onClick(View view) {

        String freeTrialUrl = SiriusXmManager.getInstance().getFreeTrialUrl();

        // isBlank counts null, empty and whitespace-only strings as blank, so " " shows the toast.
        if (!org.apache.commons.lang3.StringUtils.isBlank(freeTrialUrl)) {
            // The parsed Uri and the fragment's activity go to AppSession.openUrl.
            AppSession.openUrl(loginFragment.getActivity(), Uri.parse(freeTrialUrl));
        } else {
            Toast.makeText(loginFragment.getActivity().getApplicationContext(),
                    loginFragment.urlNotAvailableMessage, Toast.LENGTH_LONG).show();
        }

    }
}
