package com.solrovia.playfi.pandora;

import android.content.DialogInterface;

import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;

/**
 * An implementation of an OnClickListener used to handle the "continue listening" button of the timeout dialog.
 */
class TimeoutClickListener implements DialogInterface.OnClickListener {
	//**********************************************************************************************************
	// Instance Variables
	//**********************************************************************************************************
	final PandoraPlaybackTimeoutDialogActivity activity;
	/**
	 * Fixed when the dialog is built, so a change of the current zone before the button is pressed
	 * does not change which player is stopped.
	 */
	final ZoneId station;

	//**********************************************************************************************************
	// Constructor
	//**********************************************************************************************************
	/**
	 * Constructs a new click listener.
	 * @param activity The activity to reference.
	 * @param station The zone that timed out.
	 */
	TimeoutClickListener(PandoraPlaybackTimeoutDialogActivity activity, ZoneId station) {
		this.activity = activity;
		this.station = station;
	}

	//**********************************************************************************************************
	// Semi-Public Methods - Overridden DialogInterface.OnClickListener Methods
	//**********************************************************************************************************
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//restart the interaction timer
    	InteractionTimer.ensureTimerRunning(activity.getApplication());
    	// The timer is restarted before playback is stopped and shuffle cleared, then the activity
    	// finishes. Its onDestroy repeats the timer restart and shuffle reset and also stops all
    	// players.
    	PlaybackManager.getInstance().stop();
    	PlayerManager.getInstance().stop(station);
    	PlaybackManager.getInstance().setShuffle(false);
    	//tidy up
    	activity.finish();
	}
}
