package com.solrovia.playfi.widget;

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
import com.solrovia.playfi.surroundsound.SurroundSetupBaseFragment;

/**
 * <p>
 * The <code>SettingsActionBarFragment</code> is a {@link SurroundSetupBaseFragment} that implements a custom
 * {@link ActionBar}.  The Actionbar layout will always return the background supplied by
 * {@link #createActionBarBackground()}. For the DTS brand, listeners are told to update the action bar separator.
 * </p>
 */
public abstract class SettingsActionBarFragment extends SurroundSetupBaseFragment {

    /**
     * For the DTS brand, sends a local Broadcast to notify listeners to update the color of the action bar
     * separator.
     */
    private void sendActionBarSeparatorBroadcast() {
        // Only the DTS brand sends the broadcast; the extra is always false.
        if (BrandDefaults.DEFAULT_BRAND == Brand.DTS) {
            Intent updateThemeColorBroadcast = new Intent("com.solrovia.playfi.update_action_bar_separator_color");
            // The extra key and the action string must match the receivers and the other action
            // bar fragments.
            updateThemeColorBroadcast.putExtra("com.solrovia.playfi.update_action_bar_separator_arg", false);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(updateThemeColorBroadcast);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sent after super.onViewCreated so the view is in place first.
        sendActionBarSeparatorBroadcast();
    }

    @Override
    protected Drawable getCustomActionBarBackground() {
        // Needs the themed context, which exists only once the view has been created.
        return new ColorDrawable(ContextCompat.getColor(getThemedContext(), R.color.settings_action_bar_background));
    }

    @Override
    protected boolean hasCustomActionBarBackground() {
        // Always requests a separator for this fragment type.
        return true;
    }

}
