/*
 * Configures BaseLoadingFragment with a theme resource and a fixed tag name string; every other
 * behavior is inherited unchanged.
 */
package com.solrovia.playfi.soundmachine.ui.c;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseLoadingFragment;

public class NowPlayingLoadingFragment extends BaseLoadingFragment {
    @Override
    protected int getLayoutId3() {
        return R.style.Theme_SoundMachine;
    }

    @Override
    protected String getTagName() {
        return "soundmachine.NowPlayingLoadingFragment";
    }
}
