/*
 * Gives the base loading fragment an Amazon theme style from its layout hook and a fixed Amazon
 * tag name.
 */
package com.solrovia.playfi.amazon.ui.nowplaying;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseLoadingFragment;

public class NowPlayingLoadingFragment extends BaseLoadingFragment {

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Amazon;
    }

    @Override
    protected String getTagName() {
        return "amazon.NowPlayingLoadingFragment";
    }
}
