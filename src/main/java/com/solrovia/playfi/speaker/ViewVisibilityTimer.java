/*
 * Countdown that watches a session transition: when time runs out it clears the module's
 * transitionActive flag and refreshes the module.
 */
package com.solrovia.playfi.speaker;

import android.os.CountDownTimer;
import android.view.View;

class ViewVisibilityTimer extends CountDownTimer {

    final SessionModule sessionModule;
    final View view;

    ViewVisibilityTimer(SessionModule sessionModule,long millisInFuture, long countDownInterval,View view) {
        super(millisInFuture, countDownInterval);
        this.sessionModule = sessionModule;
        this.view = view;
    }

    @Override
    public void onFinish() {
        sessionModule.transitionActive = false;
        sessionModule.onRefresh();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        boolean remoteSessionActive = sessionModule.remoteSession.getActive();
        boolean viewVisible = view != null && view.getVisibility() == View.VISIBLE;

        // Stops early once the remote session state and the view's visibility disagree; cancel
        // also skips onFinish, so no refresh runs from this timer.
        if ((remoteSessionActive && !viewVisible) || (!remoteSessionActive && viewVisible)) {
            sessionModule.transitionActive = false;
            cancel();
        }
    }


}
