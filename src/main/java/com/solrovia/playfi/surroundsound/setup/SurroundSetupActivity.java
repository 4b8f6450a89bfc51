package com.solrovia.playfi.surroundsound.setup;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.widget.AbsCardFragment;

/**
 * Abstract implementation of an AbsCardFragment that will display the action bar with a surround sound icon.
 */
abstract class SurroundSetupActivity extends AbsCardFragment {
    /**
     * Set only in the onAttach override, so it stays null until that has run. getLocalBroadcastManager
     * hands it out as is.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    @Override
    protected int getTitleResId() {
        return R.string.Surround_Setup;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_RearChannel;
    }

    @Override
    protected Drawable getActionBarIcon() {
        // mutate() keeps the tint applied below from changing other users of the same drawable.
        Drawable icon = androidx.core.graphics.drawable.DrawableCompat.wrap(AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.modular_icon_surround_sound).mutate());
        androidx.core.graphics.drawable.DrawableCompat.setTint(icon, androidx.core.content.ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));
        return icon;
    }

    protected final androidx.localbroadcastmanager.content.LocalBroadcastManager getLocalBroadcastManager() {
        return localBroadcastManager;
    }
}
