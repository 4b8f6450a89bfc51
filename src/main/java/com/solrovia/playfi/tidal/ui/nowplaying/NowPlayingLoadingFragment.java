/*
 * Supplies the Tidal style resource and the tag name that BaseLoadingFragment asks its subclasses
 * for when showing the now playing loading screen.
 */
package com.solrovia.playfi.tidal.ui.nowplaying;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseLoadingFragment;

/**
 * Implementation of the BaseLoadingFragment for Tidal.
 *
 */
public class NowPlayingLoadingFragment extends BaseLoadingFragment {

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Tidal;
    }

    @Override
    protected String getTagName() {
        return "tidal.NowPlayingLoadingFragment";
    }
}
