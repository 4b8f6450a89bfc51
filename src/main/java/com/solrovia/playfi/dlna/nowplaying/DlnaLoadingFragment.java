/*
 * Supplies BaseLoadingFragment with the Theme_Dlna style from getLayoutId3 and a fixed tag name;
 * the class adds no behaviour beyond these two overrides.
 */
package com.solrovia.playfi.dlna.nowplaying;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseLoadingFragment;

/**
 * Loading fragment that uses the DLNA theme.
 */
public class DlnaLoadingFragment extends BaseLoadingFragment {

    private static final String TAG = "dlna.NowPlayingLoadingFragment";

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Dlna;
    }

    @Override
    protected String getTagName() {
        return TAG;
    }
}
