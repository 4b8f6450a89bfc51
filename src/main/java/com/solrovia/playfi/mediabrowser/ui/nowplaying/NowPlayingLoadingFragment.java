/*
 * Loading screen for the media browser, which enables its options menu and supplies a style
 * resource and a tag name to BaseLoadingFragment.
 */
package com.solrovia.playfi.mediabrowser.ui.nowplaying;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseLoadingFragment;

public class NowPlayingLoadingFragment extends BaseLoadingFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_MediaBrowser;
    }

    @Override
    protected String getTagName() {
        return "mediabrowser.NowPlayingLoadingFragment";
    }
}
