package com.solrovia.playfi.speaker.list;

import android.os.Handler;
import android.widget.SeekBar;

import com.solrovia.playfi.PlayFiSeekBar;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.speaker.list.listener.ZoneController;

/**
 * Sends seekbar moves as volume, at most one direct send per 300 ms, with a delayed send for moves
 * inside that window. The value is always sent when the touch ends. selectionEnabled lives on the
 * adapter, so it is shared by all of the adapter's listeners.
 */
class SeekBarVolumeListener implements SeekBar.OnSeekBarChangeListener {

	/**
	 * This field holds a reference to the adapter that contains this SeekBarVolumeListener.
	 */
	final ModularListAdapter controller;

	/**
	 * This is the controller used to communicate the volume through.
	 */
	final ZoneController volumeController;

	/**
	 * This is the device for which the volume changes.
	 */
	final DeviceGroup device;

	/**
	 * This field indicates whether this volume listener is observing user initiated
	 * 	interaction.
	 */
	final boolean userInitiated;

	/**
	 * This field holds a runnable to update the volume after the user has stopped
	 * 	manipulating the volume control. This will ensure a minimum interval between
	 * 	volume changes.
	 */
	Runnable pendingUpdate;

	/**
	 * Handler for running the volume update.
	 */
	Handler handler;

	/**
	 * This keeps track of the progress of the seekbar this volume listener is moving.
	 */
	int progress;

	/**
	 * This is the timestamp against which the minimum interval between volume updates
	 * 	is measured.
	 */
	long lastChangeTime;


	/**
	 * Creates a new SeekBarVolumeListener specifying the adapter that owns the
	 * 	SeekBarVolumeListener.
	 *
	 * @param controller		Adapter where the SeekBarVolumeListener will be created.
	 * @param volumeController	Controller taking action in response to volume changes.
	 * @param device			Device for which the volume listener is changing
	 * 							volume.
	 * @param userInitiated		Whether or not this is a user action that was detected by
	 * 							this listener.
	 */
	SeekBarVolumeListener(ModularListAdapter controller, ZoneController volumeController, DeviceGroup device, boolean userInitiated) {

		this.controller = controller;
		this.volumeController = volumeController;
		this.device = device;
		this.userInitiated = userInitiated;

		this.pendingUpdate = new DelayedVolumeRunnable(this);
		// new Handler() binds to the current thread's Looper, so the listener must be built on a
		// thread that has one.
		this.handler = new Handler();
	}


	/**
	 * This method is used to notify the UI when progress on the {@link android.widget.SeekBar}
	 * 	changes.
	 *
	 * @param seekBar	The source <code>SeekBar</code>.
	 * @param progress	The new progress.
	 * @param fromUser	If the user changed the progress.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Only act while the seekbar is being tracked and this listener reacts to
		//	user interaction.
		if (this.controller.selectionEnabled && this.userInitiated) {
			
			// Let's store the progress before anything else. We may not use it but
			// 	let's keep track of the seekbar's current progress
			this.progress = progress;
			
			// We may not set the volume right away, and we may not set it ever. So
			//	just keeping track of the current timestamp here.
			long setTime = System.currentTimeMillis();
			
			// We only care about the more recent move. So if this is a call resulting
			//	from a previous move, get rid of that runnable entirely.
			this.handler.removeCallbacks(this.pendingUpdate);
			
			// We may have a previous event upon which we can compute a non-zero time
			// 	delta. In such cases we want to make sure a minimum of 300ms at least
			//	elapses between volume changes.
			if (this.lastChangeTime == 0) {
				
				// We have no previous events to take action upon, let's not take any
				//	action now. We need two at least to compute a time delta.
				this.lastChangeTime = setTime;
			}
			else {
				
				// We have at least two events, we have our proverbial delta.
				long timeSinceLast = setTime - this.lastChangeTime;
				
				// If more than 300ms have passed, immediately act upon the volume
				//	change.
				if (timeSinceLast > 300) {
					
					// We'll consider this "last" then - so we'll compare the delta
					this.lastChangeTime = setTime;

					// Finally, change the volume
					if (this.volumeController != null) {
						// Example: moves at 0, 100 and 350 ms. The first only records the time.
						// The second posts a send for 400 ms. The third cancels that send, sends
						// now and sets lastChangeTime to 350. lastChangeTime is not reset when the
						// touch ends, so the first move of a later drag is compared with the last
						// time of the earlier drag.
						this.volumeController.setVolume(this.device, progress);
					}
				}
				else {

					// Less than 300ms have passed, so let's wait 300ms before changing
					//	the volume
					this.handler.postDelayed(this.pendingUpdate, 300);
				}
			}
		}
	}

	/**
	 * This method is used to notify the UI when the user begins interacting with the
	 * 	{@link android.widget.SeekBar}
	 *
	 * @param seekBar The {@link SeekBar} that was touched.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {

		// Let's "enable selection" state
		this.controller.selectionEnabled = true;

		// The touch starts from the bar's current value, which is what a delayed send would carry
		// if it ran before the next change.
		this.progress = seekBar.getProgress();
	}

	/**
	 * This method is used to notify the UI when the user stops interacting with the
	 * 	{@link android.widget.SeekBar}
	 *
	 * @param seekBar	The {@link SeekBar} that was touched.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {

		// If we're between zero and four, let's just round to zero.
		int value = seekBar.getProgress();
		// Values 1 to 3 snap to 0, while 0 and values of 4 or more are kept. For example, 3
		// becomes 0 and 4 stays 4.
		if (value < 4 && value > 0) {

			seekBar.setProgress(0);
		}

		// Now, let's get the eventual value once more and take action upon it.
		value = seekBar.getProgress();


		// Set the volume if acted upon by user
		if (volumeController != null) {

			// This send ignores userInitiated and the 300 ms limit, so the snapped value always
			// reaches the controller when one is set.
			volumeController.setVolume(this.device, value);
		}

		// Now, let's "disable selection state"
		controller.selectionEnabled = false;

		// Only PlayFiSeekBar has this hook. A plain SeekBar throws ClassCastException here, which
		// the catch absorbs, as it does any exception from the hook.
		try {
			((PlayFiSeekBar) seekBar).onStopTrackingTouch();
		} catch (Exception e) {
			// nothing to do
		}
	}
}
