/*
 * Configures the shared loading fragment with the module theme style, returned from getLayoutId3,
 * and a fixed tag name.
 */
package com.solrovia.playfi.radiodotcom.ui.g;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseLoadingFragment;

/**
 * <p>Loading fragment for the RadioDotCom now playing screen.</p>
 */
public class NowPlayingLoadingFragment extends BaseLoadingFragment {

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_RadioDotCom;
    }

    @Override
    protected String getTagName() {
        return "radiodotcom.NowPlayingLoadingFragment";
    }
}
