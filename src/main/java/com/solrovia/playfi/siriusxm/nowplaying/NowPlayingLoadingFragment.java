/*
 * Gives BaseLoadingFragment a fixed tag string and, through getLayoutId3, the Theme_SiriusXM style
 * resource.
 */
package com.solrovia.playfi.siriusxm.nowplaying;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseLoadingFragment;

/**
 *   SiriusXM loading fragment for the Now Playing screen.
 */
public class NowPlayingLoadingFragment extends BaseLoadingFragment {

    @Override
    protected String getTagName() {
        return "siriusxm.NowPlayingLoadingFragment";
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_SiriusXM;
    }
}
