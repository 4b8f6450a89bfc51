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

/**
 * <p>
 * The <code>ThemedActionBarFragment</code> is a {@link AbsDummyListFragment} that implements a custom {@link ActionBar}.
 * The {@link ActionBar} layout will always return the background supplied by {@link #createActionBarBackground()}.
 * For the DTS brand, listeners are told to update the action bar separator.
 * </p>
 */
public abstract class ThemedActionBarFragment extends AbsDummyListFragment {

    /**
     * For the DTS brand, sends a local Broadcast to notify listeners to update the color of the action bar
     * separator.
     */
    private void sendActionBarSeparatorBroadcast() {
        // Only the DTS brand broadcasts; for other brands nothing is sent.
        if (BrandDefaults.DEFAULT_BRAND == Brand.DTS) {
            Intent updateThemeColorBroadcast = new Intent("com.solrovia.playfi.update_action_bar_separator_color");
            // The extra is always false; keep the action and key in step with the other action bar
            // fragments.
            updateThemeColorBroadcast.putExtra("com.solrovia.playfi.update_action_bar_separator_arg", false);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(updateThemeColorBroadcast);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super.onViewCreated, once the view exists.
        sendActionBarSeparatorBroadcast();
    }

    @Override
    protected Drawable getCustomActionBarBackground() {
        // Depends on the themed context, so it is valid only after view creation.
        return new ColorDrawable(ContextCompat.getColor(getThemedContext(), R.color.settings_action_bar_background));
    }

    @Override
    protected boolean hasCustomActionBarBackground() {
        return true;
    }

    @Override
    protected int getActionBarTitleColorResId() {
        return R.color.settings_action_bar_text_color;
    }
}
