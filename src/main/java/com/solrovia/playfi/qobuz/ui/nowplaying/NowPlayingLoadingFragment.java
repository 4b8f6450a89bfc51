/*
 * Gives the shared loading fragment base class a Qobuz theme style resource and a fixed tag name.
 */
package com.solrovia.playfi.qobuz.ui.nowplaying;

import com.solrovia.playfi.widget.BaseLoadingFragment;

public class NowPlayingLoadingFragment extends BaseLoadingFragment {

	@Override
	protected int getLayoutId3() {
		return com.philips.playfi.R.style.Theme_Qobuz;
	}

	@Override
	protected String getTagName() {
		return "qobuz.NowPlayingLoadingFragment";
	}
}
