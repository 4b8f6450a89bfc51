/*
 * Stores a play report through the manager's queue manager, posts it as a play start or stop by
 * its reporting type, and deletes the stored copy once the post succeeds, all while holding
 * manager.queueLock.
 */
package com.solrovia.playfi.sdk.rhapsody;

/**
 * A task that posts a play start or stop report and commits it once posted.
 */
class NotifyEventTask implements Runnable {

	final RhapsodySingleton2 manager;
	final RhapsodyReport item;

	NotifyEventTask(RhapsodySingleton2 manager, RhapsodyReport item) {
		this.manager = manager;
		this.item = item;
	}

	@Override
	public void run() {
		synchronized (manager.queueLock) {
			try {
				if (manager.queueManager != null) {
					final boolean result = manager.queueManager.saveReport(item);
					if (result) {
						final boolean posted;
						if (item.getReportingType() == RhapsodyConstants.PlayEvent.PLAY_START) {
							posted = manager.api.logPlayStart(item);
						} else {
							posted = manager.api.logPlayStop(item);
						}
						// A failed post skips the delete, leaving the report stored.
						if (posted) {
							manager.queueManager.deleteReport(item);
						}
					}
				}
			} catch (RhapsodyException e) {
			}
		}
	}
}
