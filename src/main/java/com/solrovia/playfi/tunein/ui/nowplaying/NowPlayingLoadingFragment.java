/*
 * Loading placeholder for the TuneIn now playing screen, supplying the TuneIn theme resource and a
 * fixed tag name to its base class.
 */
package com.solrovia.playfi.tunein.ui.nowplaying;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseLoadingFragment;

public class NowPlayingLoadingFragment extends BaseLoadingFragment {
    @Override
    protected int getLayoutId3() {
        return R.style.Theme_TuneIn;
    }

    @Override
    protected String getTagName() {
        return "tunein.NowPlayingLoadingFragment";
    }

}
