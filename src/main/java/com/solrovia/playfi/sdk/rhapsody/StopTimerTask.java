package com.solrovia.playfi.sdk.rhapsody;

/**
 * A task that notifies the manager's listener, if one is set.
 */
class StopTimerTask implements Runnable {

	final RhapsodySingleton2 manager;

	StopTimerTask(RhapsodySingleton2 manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		// Locking on the manager stops the listener from changing between the null check and
		// onDone, as long as writers hold the same monitor.
		synchronized (manager) {
			if (manager.listener != null) {
				manager.listener.onDone();
			}
		}
	}
}
