package com.solrovia.playfi.sdk.rhapsody;

import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * A task that moves to the next track for a zone and handles the case where that fails.
 */
class SyncTask implements Runnable {

	final RhapsodySingleton2 manager;
	final ZoneId zone;

	SyncTask(RhapsodySingleton2 manager, ZoneId id) {
		this.manager = manager;
		this.zone = id;
	}

	@Override
	public void run() {
		try {
			// A false result goes to handleNextFailure. Any exception, including one from the
			// handler, is only printed, so run always returns normally.
			if (!manager.goToNextTrack(false, zone)) {
				manager.resetPlayback(zone);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
