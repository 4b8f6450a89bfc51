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
 * The <code>ActionBarCompatFragment</code> is a {@link RecyclerViewFragment} that implements a custom {@link ActionBar}.
 * The {@link ActionBar} layout will always return the background supplied by {@link #createActionBarBackground()} and
 * the text color of {@link #getActionBarTitleColor()}. For the DTS brand, listeners are told to update the action bar
 * separator.
 * </p>
 */
public abstract class ActionBarCompatFragment extends RecyclerViewFragment {

    /**
     * For the DTS brand, sends a local Broadcast to notify listeners to update the color of the action bar
     * separator.
     */
    private void sendActionBarSeparatorBroadcast() {
        // Only the DTS brand broadcasts; other brands send nothing.
        if (BrandDefaults.DEFAULT_BRAND == Brand.DTS) {
            // Action and extra key must match what receivers register for and stay identical
            // across the action bar fragments.
            Intent updateThemeColorBroadcast = new Intent("com.solrovia.playfi.update_action_bar_separator_color");
            updateThemeColorBroadcast.putExtra("com.solrovia.playfi.update_action_bar_separator_arg", false);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(updateThemeColorBroadcast);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Broadcast only after super.onViewCreated has finished.
        sendActionBarSeparatorBroadcast();
    }

    @Override
    protected int getActionBarTitleColor() {
        return R.color.settings_action_bar_text_color;
    }

    @Override
    protected Drawable createActionBarBackground() {
        // Reads the themed context, so this is only usable after the view has been created.
        return new ColorDrawable(ContextCompat.getColor(getThemedContext(), R.color.settings_action_bar_background));
    }

    @Override
    protected boolean hasActionBarBackground() {
        // True means the action bar background is replaced with createActionBarBackground.
        return true;
    }

}
