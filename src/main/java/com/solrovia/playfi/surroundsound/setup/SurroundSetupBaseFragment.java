package com.solrovia.playfi.surroundsound.setup;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.sdk.controller.Brand;

/**
 * Abstract base fragment for the Surround Sound setup screens, defining their action bar
 * behavior.
 */
public abstract class SurroundSetupBaseFragment extends SurroundSetupActivity {
    private void updateActionBarSeparator() {
        // Only the DTS brand sends this broadcast, with false as its argument. It goes through the
        // local broadcast manager, so only receivers registered there see it.
        if (BrandDefaults.DEFAULT_BRAND == Brand.DTS) {
            // Broadcast an update of the action bar separator color
            Intent updateColorIntent = new Intent("com.solrovia.playfi.update_action_bar_separator_color");
            updateColorIntent.putExtra("com.solrovia.playfi.update_action_bar_separator_arg", false);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(updateColorIntent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every view creation, so the separator is set again whenever the view is
        // recreated.
        updateActionBarSeparator();
    }

    @Override
    protected Drawable getActionBarBackground() {
        // Action bar background in the settings action bar color
        return new ColorDrawable(ContextCompat.getColor(getThemedContext(),
                R.color.settings_action_bar_background));
    }

    @Override
    protected boolean shouldSetActionBarBackground() {
        // Always set, so the action bar takes the settings action bar color.
        return true;
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }
}
