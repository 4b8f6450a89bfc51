/*
 * Loading placeholder for the station screen that gives BaseLoadingFragment a style resource id
 * and a fixed tag name.
 */
package com.solrovia.playfi.pandora.ui.nowplaying;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseLoadingFragment;

public class NowPlayingLoadingFragment extends BaseLoadingFragment {

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Pandora;
    }

    @Override
    protected String getTagName() {
        return "pandora.NowPlayingLoadingFragment";
    }
}
