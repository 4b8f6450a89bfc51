package com.solrovia.playfi.setup.ui;

import android.content.Intent;

import com.philips.playfi.R;

/**
 * Setup fragment for the speaker brand question.
 */
public class SetupBrandFragment extends SetupLayoutFragment {

    /**
     * Specifies the tag name to use when adding this fragment
     */
    /*package*/ static final String TAG_NAME = "SetupBrandFragment";

    @Override
    protected boolean isCustomActionBar() { return true; }

    @Override
    int getLayoutResId() {
        return R.layout.setup_fragment_brand;
    }

    @Override
    protected String getTagName() {
        return TAG_NAME;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.Setup);
    }

    /**
     * Send a broadcast to show the power on fragment.
     */
    void no() {
        // SetupActivity receives this through its local receiver; the action must stay in its
        // createIntentFilter list.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.setup.ui.setup_power_on_fragment");
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Send a broadcast to show the select product fragment.
     */
    void yes() {
        // Same channel as no(); only the action string differs.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.setup.ui.setup_brand_select_product_fragment");
        getLocalBroadcastManager().sendBroadcast(intent);
    }
}
