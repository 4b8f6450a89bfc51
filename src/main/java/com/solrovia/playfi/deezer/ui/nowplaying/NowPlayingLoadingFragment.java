package com.solrovia.playfi.deezer.ui.nowplaying;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseLoadingFragment;

/**
 * Fragment to display the now playing loading screen.
 * 
 */
public class NowPlayingLoadingFragment extends BaseLoadingFragment {
	@Override
	protected String getTagName() {
		// This tag is specific to Deezer, which keeps it distinct from other services' loading
		// screens.
		return "deezer.NowPlayingLoadingFragment";
	}

	@Override
	protected int getLayoutId3() {
		return R.style.Theme_Deezer;
	}
}
