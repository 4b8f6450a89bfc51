/*
 * Focus listener for the network form: when the view gains focus, the activity window is set to
 * keep the soft keyboard visible.
 */
package com.solrovia.playfi.setup;

import android.view.View;
import android.view.WindowManager;

class OtherNetworkFocusListener implements View.OnFocusChangeListener {
    final SetupOtherNetworkActivity activity;

    OtherNetworkFocusListener(final SetupOtherNetworkActivity activity) {
        this.activity = activity;
    }

    /**
     * Losing focus leaves the mode as it was set.
     */
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // Keep the soft keyboard shown while the field has focus
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
