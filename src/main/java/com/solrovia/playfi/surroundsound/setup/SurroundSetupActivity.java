package com.solrovia.playfi.surroundsound.setup;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.philips.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.widget.AbsCardFragment;

/**
 * Abstract implementation of an AbsCardFragment that will display the action bar with a surround sound icon.
 */
abstract class SurroundSetupActivity extends AbsCardFragment {
    /**
     * Set only in the c override, so it stays null until that has run. getLocalBroadcastManager
     * hands it out as is.
     */
    private b.n.a.b_2 localBroadcastManager;

    @Override
    public void c(Context context) {
        super.c(context);
        localBroadcastManager = b.n.a.b_2.a(context);
    }

    @Override
    protected int getTitleResId() {
        return R.string.Surround_Setup;
    }

    @Override
    protected int getLayoutResId() {
        return R.style.Theme_RearChannel;
    }

    @Override
    protected Drawable getActionBarIcon() {
        // mutate() keeps the tint applied below from changing other users of the same drawable.
        Drawable icon = androidx.core.graphics.drawable.a_2.i(ApplicationSingleton.loadDrawable(pa(), ApplicationSingleton.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.modular_icon_surround_sound).mutate());
        androidx.core.graphics.drawable.a_2.b(icon, androidx.core.content.a_2.a(getThemedContext(), R.color.modular_menu_icon_color));
        return icon;
    }

    protected final b.n.a.b_2 getLocalBroadcastManager() {
        return localBroadcastManager;
    }
}
