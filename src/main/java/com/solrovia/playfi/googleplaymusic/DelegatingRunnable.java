/*
 * Saves one search term through the manager's loader, so the write can run on whatever thread
 * executes this runnable.
 */
package com.solrovia.playfi.googleplaymusic;

class DelegatingRunnable implements Runnable {

	final GooglePlayMusicManager owner;

	final String text;

	DelegatingRunnable(GooglePlayMusicManager owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	@Override
	public void run() {
		owner.loader.saveSearchTerm(text);
	}

}
