package com.solrovia.playfi.kkbox.ui.nowplaying;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseLoadingFragment;

/**
 * Fragment used for Loading in the Now Playing Screen for Kkbox.
 *
 */
public class NowPlayingLoadingFragment extends BaseLoadingFragment {
    @Override
    protected String getTagName() {
        // Fixed tag for this fragment, prefixed with the kkbox package name.
        return "kkbox.NowPlayingLoadingFragment";
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_KKBox;
    }
}
