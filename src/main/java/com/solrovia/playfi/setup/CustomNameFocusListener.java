/*
 * Forces the soft keyboard to show whenever the watched view gains focus, by changing the activity
 * window's input mode; losing focus leaves the mode as it was.
 */
package com.solrovia.playfi.setup;

import android.view.View;
import android.view.WindowManager;

class CustomNameFocusListener implements View.OnFocusChangeListener {
    final SetupCustomNameActivity activity;

    CustomNameFocusListener(SetupCustomNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus){
        if(hasFocus)
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
