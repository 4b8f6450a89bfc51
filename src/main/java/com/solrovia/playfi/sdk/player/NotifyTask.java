/*
 * Runnable that passes one progress update to a PlaybackProgressListener. The song, elapsed value
 * and timer frequency are fixed when the task is built, and the zone comes from the owning
 * ElapsedTimeTask.
 */
package com.solrovia.playfi.sdk.player;

class NotifyTask implements Runnable {
	final PlaybackProgressListener lstener;
	final MediaSourceType song;
	final int elapsed;
	final int timerFreq;

	// Timer task that supplies the zone
	final PlayerSingleton.ElapsedTimeTask owner;

	NotifyTask(PlayerSingleton.ElapsedTimeTask owner, PlaybackProgressListener lstener, MediaSourceType song, int elapsed, int timerFreq) {
		this.owner = owner;
		this.lstener = lstener;
		this.song = song;
		this.elapsed = elapsed;
		this.timerFreq = timerFreq;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// owner.zone is read when run executes, not when the task was built, so it gives whatever
		// zone the owner holds at that moment.
		lstener.onPositionChanged(owner.zone, song, elapsed, timerFreq);
	}
}
