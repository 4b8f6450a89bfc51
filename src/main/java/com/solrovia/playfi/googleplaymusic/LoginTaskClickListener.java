/*
 * On each click, creates a new LoginTask, stores it in the activity's loginTask field, and then
 * executes it.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

class LoginTaskClickListener implements View.OnClickListener {

    final GooglePlayLoginFragmentActivity activity;

    LoginTaskClickListener(GooglePlayLoginFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.loginTask = activity.new LoginTask();
        activity.loginTask.execute();
    }

}
