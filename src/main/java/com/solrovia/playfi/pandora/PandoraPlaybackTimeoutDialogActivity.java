/*
 * Hosts the modal prompt that InteractionTimer opens after stopping Pandora playback, and decides
 * what happens when that prompt goes away. onResume builds the dialog once, aimed at a zone chosen
 * the same way the timer chooses it. The Continue Listening button and onDestroy both restart the
 * timer and stop playback.
 */
package com.solrovia.playfi.pandora;

import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.PlayFiActivityWithOptions;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;

/**
 * An Activity that displays a timeout dialog for Pandora.
 */
public class PandoraPlaybackTimeoutDialogActivity extends PlayFiActivityWithOptions {
	//**********************************************************************************************************
	// Instance Variables
	//**********************************************************************************************************
	private AlertDialog.Builder timeoutDialog;
	private AlertDialog shownTimeoutDialog;

	//**********************************************************************************************************
	// Private Methods
	//**********************************************************************************************************
	/**
	 * Creates and shows the timeout dialog.
	 */
	private void showTimeoutDialog() {
		// The callback zone from PlaybackManager takes precedence, and the controller's current
		// zone is the fallback when it is null.
		ZoneId station = PlaybackManager.getInstance().getCallback() == null
                ? PlayFiController.getInstance().getCurrentZone() : PlaybackManager.getInstance().getCallback();

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle(R.string.Pandora);
		alertDialogBuilder.setMessage(R.string.Are_You_Still_There);
		// The dialog cannot be cancelled, and its key listener consumes the first search key
		// press, so the positive button is the intended way out.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setOnKeyListener( new TimeoutKeyListener(this) );
		alertDialogBuilder.setPositiveButton(R.string.Continue_Listening, new TimeoutClickListener(this, station));

		timeoutDialog = alertDialogBuilder;
		shownTimeoutDialog = timeoutDialog.show();
	}

	//**********************************************************************************************************
	// Lifecycle Methods
	//**********************************************************************************************************
    @Override
	public void onDestroy() {
    	// The dialog is dismissed before the window goes away; after that the timer is restarted
    	// and every player is stopped, even if the button was never pressed.
    	if (shownTimeoutDialog != null) {
    		shownTimeoutDialog.dismiss();
    	}
    	super.onDestroy();
    	//restart the interaction timer
    	InteractionTimer.ensureTimerRunning(this.getApplication());
    	
    	//make sure we're not playing any more...
    	PlayerManager.getInstance().stopAll();
    	PlaybackManager.getInstance().setShuffle(false);
    }
	
	@Override
	protected void onResume(){
		super.onResume();
		// Checking the builder rather than the shown dialog means later resumes do not stack a
		// second dialog.
		if (timeoutDialog == null) {
			//our dialog is never null after showTimeoutDialog the first time..
			showTimeoutDialog();
		}
	}
}
