package com.solrovia.playfi.pandora;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiApplication;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;

/**
 * This class is responsible for watching the duration since interaction with the screen,
 * and shows the 'are you there' dialog upon timeout.
 */
public class InteractionTimer {
	//**********************************************************************************************************
	// Class Variables
	//**********************************************************************************************************
	private static volatile InteractionTimerThread timerThread;
	/**
	 * Clearing this flag ends the polling loop at its next check, which can be up to one 30-second
	 * sleep later.
	 */
	private static volatile boolean timerRunning;

	//**********************************************************************************************************
	// Internal Class - InteractionTimerThread class
	//**********************************************************************************************************
	/**
	 * A thread to asynchronously poll if the "are you still there dialog" should be shown, and
	 * shows the dialog when necessary.
	 */
	private static class InteractionTimerThread extends Thread {
		private final PlayFiApplication application;

		InteractionTimerThread(Application application) {
			this.application = (PlayFiApplication) application;
		}

		@Override
		public void run(){
			ZoneId zoneId;

			do {
				// While the flag is off, a pass checks nothing and only sleeps.
				if(timerRunning){
					if(PlaybackManager.getInstance().getCallback() == null){
						zoneId = PlayFiController.getInstance().getCurrentZone();
					}else{
						zoneId = PlaybackManager.getInstance().getCallback();
					}

					// Only repeating playback whose source is Pandora is watched; any other state
					// just sleeps until the next pass.
					if(PlayerManager.getInstance().isPlaying(zoneId)){
						if(MediaSourceType.PANDORA_MEDIA == PlayerManager.getInstance().getSourceKind(zoneId)) {
							long currentTime = PlaybackManager.getInstance().getPosition();

							// buffer of 8 hours when duration is 0
							long duration_buffer = PlaybackManager.getInstance().getDuration() == 0
									? 28800000 : PlaybackManager.getInstance().getDuration();

							// A duration of 0 gives a limit of 28,800,000 ms (8 hours). Otherwise
							// the track duration is the limit, and the dialog fires once the
							// position passes it.
							if (currentTime > duration_buffer) {
								// We have now looped playback to or past the end - end this
								// thread, and show the dialog (if the activity is still alive)
								PlaybackManager.getInstance().setShuffle(true);
								PlayerManager.getInstance().pauseAndStop(zoneId);
								Activity topActivity = application.getCurrentActivity();

								// With no foreground activity, no dialog is shown, but the timer
								// still stops below.
								if (topActivity != null) {
									Intent it = new Intent(topActivity, PandoraPlaybackTimeoutDialogActivity.class);
									// CLEAR_TOP with SINGLE_TOP reuses a dialog activity already
									// on top instead of stacking a second one.
									it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									topActivity.startActivityForResult(it, 0);
								}

								// Stopping here limits each timeout to one dialog. The dialog
								// activity restarts the timer when it is dismissed or destroyed.
								stopTimer();
							}
						}
					}
				}

				//more than 30 seconds is fine... main this is in order to watch for 'idle' activity on the application (aka, playing "forever")
				try {
					sleep(30000);
				} catch (InterruptedException e) {
					Logger.error("", "thread.sleep exception in the InteractionTimerThread. Exception = " + e);
				}
			} while (timerRunning && timerThread == this);
		}
	}

	//**********************************************************************************************************
	// Semi-public Methods
	//**********************************************************************************************************
	/**
	 * After the interaction timer has detected the last activity... call to stop (actually - just sets the flag
	 * to "stop" this thread).
	 */
	static void stopTimer(){
		resetTimer();
	}
	
	/**
	 * Tells the thread it should shut down at the earliest convenience.
	 */
	private static void resetTimer() {
		timerRunning = false;
		if(timerThread != null)
			timerThread = null;
	}
	
	/**
	 * Starts the inactivity timer for dialog creation.
	 */
	public static void startTimer(Application application)
	{
		// Does nothing while a thread reference exists, even if its flag was cleared.
		// ensureTimerRunning sets the flag first.
		if(timerThread == null){
			timerRunning = true;
			timerThread = new InteractionTimerThread(application);
			timerThread.start();
		}
	}
	
	/**
	 * This is called by the dialog activity just when it gets closed, to restart background updating again.
	 */
	static void ensureTimerRunning(Application application) {
		// Sets the flag even when a thread already exists, so a thread that is still sleeping
		// keeps looping.
		timerRunning = true;
		if(timerThread == null){
			timerThread = new InteractionTimerThread(application);
			timerThread.start();
		}
	}
}
