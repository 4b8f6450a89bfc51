package com.solrovia.playfi.vtuner.ui.nowplaying;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseLoadingFragment;

/**
 * Class which represents the base implementation for a NowPlayingLoadingFragment.  Can be subclassed to provide
 * content-specific implementations.
 *
 * @see BaseLoadingFragment
 */
public class VtunerNowPlayingLoadingFragment extends BaseLoadingFragment {


    @Override
    protected String getTagName() {
        // Fixed tag string that identifies this loading fragment.
        return "vtuner.NowPlayingLoadingFragment";
    }


    //==========================================================================================
    // Theme Overrides
    //==========================================================================================

    @Override
    protected int getLayoutId3() {
        // Returns the V-Tuner theme style resource.
        return R.style.Theme_Vtuner;
    }


}
