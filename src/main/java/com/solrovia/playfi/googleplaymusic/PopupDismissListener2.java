/*
 * Clears the fragment's trackMenu reference when the popup menu is dismissed, so the fragment
 * stops holding a closed menu.
 */
package com.solrovia.playfi.googleplaymusic;

import androidx.appcompat.widget.PopupMenu;

class PopupDismissListener2 implements PopupMenu.OnDismissListener {

	final GooglePlayMusicArtistTracksFragment owner;

	PopupDismissListener2(GooglePlayMusicArtistTracksFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(PopupMenu menu) {

		// Drop the reference to the dismissed menu
		this.owner.trackMenu = null;

	}

}
