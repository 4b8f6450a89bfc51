package com.solrovia.playfi.googleplaymusic;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.philips.playfi.R;

/**
 * Colors of the tab strips of the Google Play Music screens (library, search).
 */
class TabColors {
    private final int indicatorColor;
    private final int dividerColor;

    TabColors(Context context) {
        indicatorColor = ContextCompat.getColor(context, R.color.googleplaymusic_material_colorAccent);
        dividerColor = ContextCompat.getColor(context, R.color.googleplaymusic_material_colorPrimary);
    }

    int getIndicatorColor() {
        return indicatorColor;
    }

    int getDividerColor() {
        return dividerColor;
    }
}
