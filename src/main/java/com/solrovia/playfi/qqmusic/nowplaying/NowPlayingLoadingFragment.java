/*
 * Loading fragment for QQ Music now-playing that supplies a style resource and a fixed tag name to
 * BaseLoadingFragment.
 */
package com.solrovia.playfi.qqmusic.nowplaying;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseLoadingFragment;

public class NowPlayingLoadingFragment extends BaseLoadingFragment {

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_QQMusic;
    }

    @Override
    protected String getTagName() {
        return "qqmusic.NowPlayingLoadingFragment";
    }
}
