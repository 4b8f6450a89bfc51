package com.solrovia.playfi.speaker.list;

class DelayedVolumeRunnable implements Runnable {

	/**
	 * This field holds the reference to the SeekBarVolumeListener that owns this
	 * 	DelayedVolumeRunnable.
	 */
	final SeekBarVolumeListener owner;


	/**
	 * This constructor creates a new DelayedVolumeRunnable specifying the
	 * 	SeekBarVolumeListener that owns it.
	 */
	DelayedVolumeRunnable(SeekBarVolumeListener owner) {

		this.owner = owner;
	}


	/**
	 * Sends the owner's most recent progress as the device's volume.
	 */
	public void run() {

		// Progress is read when the runnable runs, not when it was posted, so a delayed send
		// carries the latest seekbar value. With no controller it does nothing.
		if (this.owner.volumeController != null) {

			this.owner.volumeController.setVolume(this.owner.device, owner.progress);
		}
	}
}
