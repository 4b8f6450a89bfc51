/*
 * Makes a span of text ask AppSession to launch an app by its package name when tapped, using the
 * fragment's current activity and logging under the fragment's tag first.
 */
package com.solrovia.playfi.alexa.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;

class AlexaAppClickableSpan extends ClickableSpan {
    final AlexaThingsToTryFragment fragment;

    AlexaAppClickableSpan(AlexaThingsToTryFragment alexathingstotryfragment){
        super();
        fragment = alexathingstotryfragment;
    }

    @Override
    public void onClick(View view) {
        Logger.debug(fragment.tag, "Alexa app span clicked");

        AppSession.launchAppByPackage(fragment.getActivity(), "com.amazon.dee.app");
    }

    @Override
    public void updateDrawState(TextPaint textpaint) {
        // Runs after the base styling so only the underline is removed and the link colour is
        // kept.
        super.updateDrawState(textpaint);
        textpaint.setUnderlineText(false);
    }
}
