/*
 * Specializes BaseLoadingFragment with a fixed iHeartRadio tag string and returns the
 * Theme_IHeartRadio style resource from getLayoutId3.
 */
package com.solrovia.playfi.iheartradio.ui.nowplaying;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseLoadingFragment;

public class NowPlayingLoadingFragment extends BaseLoadingFragment
{
    @Override
    protected String getTagName()
    {
        return "iheartradio.NowPlayingLoadingFragment";
    }

    @Override
    protected int getLayoutId3()
    {
        return R.style.Theme_IHeartRadio;
    }
}
