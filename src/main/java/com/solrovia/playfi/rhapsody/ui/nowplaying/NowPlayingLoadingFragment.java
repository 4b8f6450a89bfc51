/*
 * Loading placeholder for the now-playing screen that supplies BaseLoadingFragment with a theme
 * style through getLayoutId3 and a tag name.
 */
package com.solrovia.playfi.rhapsody.ui.nowplaying;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseLoadingFragment;

public class NowPlayingLoadingFragment extends BaseLoadingFragment {

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected String getTagName() {
        return "rhapsody.NowPlayingLoadingFragment";
    }
}
