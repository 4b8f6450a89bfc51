package com.solrovia.playfi.widget;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Objects;

import com.philips.playfi.R;
import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.sdk.controller.Brand;

/**
 * <p>
 * The <code>ActionBarFragment</code> is equivalent to the normal fragment class, but with some extra features to
 * allow for some common and useful settings page behavior.
 * </p>
 */
public abstract class ActionBarFragment extends Fragment {

    /**
     * For the DTS brand, sends a local Broadcast to notify listeners to update the color of the action bar
     * separator.
     */
    private void sendActionBarSeparatorBroadcast() {
        // Only the DTS brand sends this broadcast; for every other brand the method does nothing.
        if (BrandDefaults.DEFAULT_BRAND == Brand.DTS) {
            // Receivers match this exact action and extra key, so keep both identical to the other
            // action bar fragments in this package.
            Intent updateThemeColorBroadcast = new Intent("com.solrovia.playfi.update_action_bar_separator_color");
            updateThemeColorBroadcast.putExtra("com.solrovia.playfi.update_action_bar_separator_arg", false);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(updateThemeColorBroadcast);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sent after super.onViewCreated, so the view already exists when listeners react.
        sendActionBarSeparatorBroadcast();
    }

    /**
     * Returns a color resource id, not a resolved color value.
     */
    protected int getActionBarTextColor() {
        return R.color.settings_action_bar_text_color;
    }

    protected Drawable createActionBarBackground() {
        // requireNonNull throws NullPointerException when getContext() yields null, rather than passing
        // null to ContextCompat.
        return new ColorDrawable(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.settings_action_bar_background));
    }

    protected boolean hasActionBarSeparator() {
        return true;
    }
}
