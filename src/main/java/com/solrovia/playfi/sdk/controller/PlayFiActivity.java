/*
 * A base activity that polls shared playback state about once a second and turns what it finds
 * into UI and control actions. A TickThread started in onResume posts a message to ActivityHandler
 * each interval, and the handler runs refreshState on the thread that created it. refreshState
 * reads PlayFiSingleton and PlayFiController for errors, standby, reconnect progress, disconnects,
 * auxiliary-input speakers and pending names, then shows toasts or a reconnect dialog. It may also
 * end the activity through the result-code helpers. Non-launcher activities finish with a numeric
 * result that the parent's onActivityResult passes on, so a code climbs the activity stack until
 * the launcher handles it.
 */
package com.solrovia.playfi.sdk.controller;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class PlayFiActivity extends FragmentActivity {

	/** The amount of time, in milliseconds, between activity heart beats. */
	private final int tickIntervalMs = 1000;
	/**
	 * Called at the end of every state refresh tick.
	 */
	public void onStateRefreshed() { }
	/**
	 * Called by finishAndCleanup() before the activity finishes.
	 */
	public void onBeforeFinish() { }

	/**
	 * Read only through thisActivityIsTheLauncherActivity, which subclasses may override; every
	 * finish-or-handle branch in this class depends on it.
	 */
	private boolean isLauncherActivity = false;

	/**
	 * Process-wide controller taken from PlayFiController.getInstance in onCreate; all zone
	 * commands below go through it.
	 */
	public PlayFiController controllerSdk;

	private BroadcastReceiver broadcastReceiver;
	/**
	 * Null whenever the activity is not resumed; onResume creates it only when null, so at most
	 * one ticker is started per resume.
	 */
	private TickThread tickThread;
	/**
	 * Only saved and restored across instance state in this class.
	 */
	private boolean sentReconnect;
	private boolean attemptingAudioRestart;
	public ActivityHandler handler;
	private boolean isReconnecting;
	/**
	 * Counts consecutive ticks during which a sync is still pending while isReconnecting is set;
	 * beginReconnect resets it to zero.
	 */
	private int reconnectAttempts;

	/**
	 * Null when no dialog exists; created lazily by showReconnectingDialog3 and reused until
	 * hideReconnectingDialog3 or onDestroy clears it.
	 */
	private ProgressDialog reconnectingDialog;
	/**
	 * currentZone and zoneIndex name the same zone in two forms: the controller takes ZoneId,
	 * PlayFiSingleton takes the index. Both start at ZONE_0 and 0, matching zoneForIndex(0).
	 */
	private ZoneId currentZone;
	private int zoneIndex;
	private boolean finishRequested = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Fields are reset before super.onCreate, and the handler is created after it.
		currentZone = ZoneId.ZONE_0;
		zoneIndex = 0;
		broadcastReceiver = null;
		reconnectingDialog = null;

		controllerSdk = PlayFiController.getInstance();

		super.onCreate(savedInstanceState);

		// Handler() binds to the Looper of the calling thread, so refreshState runs on the thread
		// that ran onCreate.
		handler = new ActivityHandler(this);
	}



	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
	}

	@Override
	protected void onResume() {
		// The ticker starts before super.onResume, so the first refresh can come one interval
		// after resuming.
		if (tickThread == null) {
			tickThread = new TickThread();
			tickThread.start();
		}

		super.onResume();

		// A pause flag left by exitSdkPlayback makes the next resume start a reconnect.
		if (PlayFiSingleton.getInstance().isPaused())
		{
			beginReconnect();
		}

		// With nothing paired, Wi-Fi up and no search running, the controller's pauseSearch is
		// called.
		if (controllerSdk.getNumberOfPairedZones() == 0 && controllerSdk.isWifiConnected() && !PlayFiSingleton.getInstance().isSearching()) {
			controllerSdk.pauseSearch();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();

		// Stopping the ticker and then clearing the handler queue keeps refreshState from running
		// after the pause, because ticks already queued are dropped too.
		if (tickThread != null) {
			tickThread.stopTicking();
			tickThread = null;
		}
		handler.removeCallbacksAndMessages(null);

		// The pause-time counterpart of onResume: with no paired zones and no Wi-Fi, the device
		// search is stopped.
		if (controllerSdk.getNumberOfPairedZones() == 0 && !controllerSdk.isWifiConnected()) {
			controllerSdk.stopSearchingForDevices2();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity is destroyed, because it belongs to this
		// activity's window.
		if (reconnectingDialog != null) {
			reconnectingDialog.dismiss();
			reconnectingDialog = null;
		}

		if (tickThread != null) {
			tickThread.stopTicking();
			tickThread = null;
		}
		handler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}

	/**
	 * Finish this Activity with a log statement indicating the reason it
	 * cannot continue.
	 */
	public final void finishWithReason(String reason) {
		logFinishReason(reason);
		finish();
	}
	/**
	 * Log the given reason for finishing this Activity.
	 */
	protected void logFinishReason(String reason) {
		PlayFiLogger.logInfo("PlayFiActivity", "Finishing due to [" + reason + "] this [" + this + "]");
	}

	/**
	 * Subclasses may override these hooks; by default resetPlayback, handleRemoteClose and
	 * handleDisconnect all call resetUiToMainMenu.
	 */
	protected void resetPlayback() {
		resetUiToMainMenu();
	}

	protected void stopAndReset() {
		// Mutes the current zone, pauses search only when no zone is paired, and then leaves the
		// screen.
		controllerSdk.muteZone(currentZone);
		if (controllerSdk.getNumberOfPairedZones() == 0) {
			controllerSdk.pauseSearch();
		}
		resetUiToMainMenu();
	}

	protected void handleRemoteClose() {
		resetUiToMainMenu();
	}

	protected void handleDisconnect() {
		resetUiToMainMenu();
	}

	/**
	 * Static so it holds the activity only through a WeakReference; a message still queued after
	 * the activity is gone does nothing.
	 */
	private static class ActivityHandler extends Handler {

		private final WeakReference<PlayFiActivity> activityRef;

		private ActivityHandler(PlayFiActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayFiActivity activity = activityRef.get();
			if (activity != null) {
				activity.refreshState();
			}
		}
	}

	/**
	 * Called from the TickThread's own thread; Handler.sendMessage hands the work to the handler's
	 * Looper thread.
	 */
	public void sendTick(){
		Message m = handler.obtainMessage();
		handler.sendMessage(m);
	}

	protected class TickThread extends Thread{

		/**
		 * 1 while ticking, 0 after stopTicking; both it and the tick posting are guarded by the
		 * thread object's monitor.
		 */
		int running;

		public TickThread(){
			synchronized (this) {
				running = 1;
			}
		}

		public void stopTicking(){
			synchronized (this) {
				running = 0;
			}
		}

		/**
		 * Sleeps before checking the flag, so after stopTicking the thread exits at the next
		 * wakeup, up to tickIntervalMs later. The tick is queued under the same lock, so none is
		 * queued after stopTicking returns. An interrupt is only logged and the loop continues.
		 */
		@Override
		public void run(){
			while(true){
				try {
					Thread.sleep(tickIntervalMs);
				} catch (InterruptedException e) {
					PlayFiLogger.logError("playfi", "PlayFiActivity - Thread Interrupted" + e);
				}
				synchronized (this) {
					if(running == 0){
						return;
					}
					sendTick();
				}
			}
		}
	}

	/**
	 * Checks run in a fixed priority order. A zone error, then standby, then an active reconnect
	 * each return early, and an early return also skips onStateRefreshed.
	 */
	private void refreshState() {
		if (PlayFiSingleton.getInstance().getZoneError(zoneIndex) != ErrorType.NO_ERROR) {
			handleSdkError();
			return;
		}

		if (PlayFiSingleton.getInstance().isInStandby()) {
			handleSessionEnd();
			return;
		}
		
		// don't check the connection status if we are attempting to reconnect
		if (isReconnecting) {
			if (PlayFiSingleton.getInstance().isSyncPending()) {
				reconnectAttempts++;
			} else {
				isReconnecting = false;
				reconnectAttempts = 0;
			}

			if (reconnectAttempts > 6) {
				isReconnecting = false;
				reconnectAttempts = 0;
				stopAllZones();
			}

			return;
		}

		// Runs every tick, so the dialog follows the zone's reconnecting state; show reuses the
		// existing dialog instance.
		if (PlayFiSingleton.getInstance().isZoneReconnecting(zoneIndex)) {
			showReconnectingDialog3();
		} else {
			hideReconnectingDialog3();
		}

		// A true first element reports a disconnect for this zone index. The second element is a
		// close reason, and only "remoteclose" picks handleRemoteClose; any other or missing
		// reason falls back to handleDisconnect.
		androidx.core.util.Pair player1Status = PlayFiSingleton.getInstance().takeConnectedDevice(zoneIndex);
		if (player1Status.first != null && (Boolean) player1Status.first) {

			boolean errorHandled = false;

			if (player1Status.second != null) {
				final String closeReason = (String) player1Status.second;
				switch (closeReason) {
					case "remoteclose":
						handleRemoteClose();
						errorHandled = true;
						break;
				}
			}

			if (!errorHandled) {
				handleDisconnect();
			}
		}

		if (PlayFiSingleton.getInstance().hasPowerTransition(zoneIndex)) {
			stopAndReset();
		}


		// When the zone's primary device is a SPEAKER with something plugged into the auxiliary
		// input, the user is told, the zone is muted and playback is reset.
		if (controllerSdk.isZonePaired(currentZone)) {
			if (controllerSdk.isAuxiliaryPluggedIntoDevice(controllerSdk.getZoneDevice(currentZone)) &&
					DeviceType2.SPEAKER == controllerSdk.getZoneDevice(currentZone).getSpeakerRole()) {
				// getAttemptingCount is used as a string resource id, with -1 meaning none was
				// supplied, in which case a fixed error text is shown instead.
				String s = PlayFiSingleton.getInstance().getAttemptingCount() != -1 ?
						getResources().getString(PlayFiSingleton.getInstance().getAttemptingCount()) + " " + controllerSdk.getZoneDevice(currentZone).getGroupLabel() :
						"Error: Please provide resource for miniJackMessageStringId in PlayFiControllerSDK.initializeSDK";
				Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
				controllerSdk.muteZone(currentZone);
				if (controllerSdk.getNumberOfPairedZones() == 0) {
					controllerSdk.pauseSearch();
				}
				resetPlayback();
			}

			// A null device list is treated as empty, so the loop body never runs.
			List<DeviceGroup> deviceList = controllerSdk.getDevicesForZone(currentZone);

			int deviceListSize = deviceList != null ? deviceList.size() : 0;

			for(int index = 0; index < deviceListSize;index++)
			{
				DeviceGroup otherDevice = deviceList.get(index);
				PlayFiController sdk = controllerSdk;
				if (sdk != null) {
					DeviceGroup primaryDevice = sdk.getZoneDevice(currentZone);
					// skip the device that is the zone's primary device
					if (primaryDevice != null && otherDevice != null) {
						String primaryId = primaryDevice.getGroupId();
						String otherId = otherDevice.getGroupId();
						if (primaryId != null && otherId != null && primaryId.equalsIgnoreCase(otherId)) {
							continue;
						}
					}
					// For each other SPEAKER in the zone with the auxiliary input in use, a
					// command is dispatched for that device and a toast names it. Unlike the
					// primary case, the zone is not muted.
					if (otherDevice != null && controllerSdk.isDeviceInZone(otherDevice, currentZone) && controllerSdk.isAuxiliaryPluggedIntoDevice(otherDevice) &&
							DeviceType2.SPEAKER == otherDevice.getSpeakerRole()) {
						controllerSdk.dispatchCommand(4000009, "de23hn2207d99r74hkp169a3fyz035h633t65o94", otherDevice, currentZone);
						String s = PlayFiSingleton.getInstance().getAttemptingCount() != -1 ?
								getResources().getString(PlayFiSingleton.getInstance().getAttemptingCount()) + " " + otherDevice.getGroupLabel() :
								"Error: Please provide resource for miniJackMessageStringId in PlayFiControllerSDK.initializeSDK";
						Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
					}
				}
				else if (sdk == null){
					PlayFiLogger.logError("", "an error occured! mControllerSdk==null!");
				}
				else if (sdk.getZoneDevice(currentZone) == null){
					PlayFiLogger.logError("", "an error occured! mControllerSdk.getPrimaryDevice()==null!");
				}
				else if (controllerSdk.getZoneDevice(currentZone).getGroupId() == null){
					PlayFiLogger.logError("", "an error occured! mControllerSdk.getPrimaryDevice().getId()==null!");
				}
			}
			PrimaryDeviceState event = controllerSdk.getZoneState(currentZone);
			// A lost primary device resets playback only when the zone is reconnecting,
			// auto-reconnect is on and the controller has no devices. A Wi-Fi loss or access point
			// change starts this activity's own reconnect.
			if (PrimaryDeviceState.PRIMARY_PLAYFI_DEVICE_LOST == event) {
				if (PlayFiSingleton.getInstance().isZoneReconnecting(zoneIndex) &&
						PlayFiSingleton.getInstance().isAutoReconnectEnabled() &&
						controllerSdk.hasDevices() == false) {

					resetPlayback();
				 }
			} else if(PrimaryDeviceState.WIFI_LOST_OR_ACCESS_POINT_CHANGED == event){
				beginReconnect();
			}
		} else if (!PlayFiSingleton.getInstance().isZoneReconnecting(zoneIndex)){
			hideReconnectingDialog3();
			// Reached only while the zone is neither paired nor reconnecting; playback is reset
			// when consumeAnnouncePending returns true.
			if(!controllerSdk.isZonePaired(currentZone) && PlayFiSingleton.getInstance().consumeAnnouncePending(zoneIndex)) {
				resetPlayback();
			}
		}

		// A pending speaker name is followed by the text of the resource id from getPairedCount,
		// or by a fixed error text when that id is -1.
		String message = PlayFiSingleton.getInstance().takePendingSpeakerName(zoneIndex);
		CharSequence text = message;
		if (message != null) {
			if (PlayFiSingleton.getInstance().getPairedCount() != -1)
				text = message + " "+ getResources().getText(PlayFiSingleton.getInstance().getPairedCount());
			else
				text = "Error: Please provide resource for takeOverMessageStringId in PlayFiControllerSDK.initializeSDK";

			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(getApplicationContext(), text, duration);
			toast.show();
		}
		onStateRefreshed();
	}

	/**
	 * Non-launcher activities pass the error up as result 676; the launcher handles it through
	 * onControllerError.
	 */
	private void handleSdkError() {
		if (!thisActivityIsTheLauncherActivity()) {
			finishWithStatus676();
		} else {
			onControllerError(PlayFiSingleton.getInstance().getZoneError(zoneIndex));
		}
	}

	/**
	 * The default only clears the stored error for this zone index; without that, the next tick
	 * would find the error again and call handleSdkError again.
	 */
	public void onControllerError(ErrorType error) {
		PlayFiSingleton.getInstance().resetZoneError(zoneIndex);
	}

	/**
	 * The launcher responds to standby by setting the paused flag, which the next onResume turns
	 * into a reconnect.
	 */
	private void handleSessionEnd() {
		if (!thisActivityIsTheLauncherActivity()) {
			finishWithStatus670();
		} else {
			exitSdkPlayback();
		}
	}

	private void hideReconnectingDialog3(){
		if (reconnectingDialog == null) {
			return;
		}

		// Exceptions from dismiss are swallowed; in that case the field keeps the old dialog.
		try {
			if (reconnectingDialog.isShowing()) {
				PlayFiLogger.logVerbose("ReconnectionThread",this.getLocalClassName() + " - hideReconnectingDialog()");
			}

			reconnectingDialog.dismiss();
			reconnectingDialog = null;
		}
		catch (Exception e) {
			//Maybe we are trying to dismiss and already gone!
		}
	}

	private void showReconnectingDialog3(){
		PlayFiLogger.logVerbose("ReconnectionThread"+zoneIndex,this.getLocalClassName() + " - showReconnectingDialog()");

		// The dialog text comes from the resource id returned by getMaxSpeakers, and -1 selects a
		// fixed error text. The dialog cannot be cancelled by the user, so only
		// hideReconnectingDialog3 or onDestroy removes it.
		if(reconnectingDialog == null){
			try {
				reconnectingDialog = new ProgressDialog(this);

				reconnectingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				if (PlayFiSingleton.getInstance().getMaxSpeakers() != -1)
					reconnectingDialog.setMessage(getResources().getText(PlayFiSingleton.getInstance().getMaxSpeakers()));
				else
					reconnectingDialog.setMessage("Error: Please provide resource for pleaseWaitReconnectingStringId in PlayFiControllerSDK.initializeSDK");
				reconnectingDialog.setCancelable(false);
			} catch (Exception e) {
				PlayFiLogger.logError("", "Error trying to show the dialog. Error == " + e);
			}
		}

		try{
			reconnectingDialog.show();
		}catch(Exception e){
			PlayFiLogger.logError("", "Error trying to show the dialog. Error == " + e);
			PlayFiLogger.logWarning("", "Error trying to show the dialog. Error == " + e);
			PlayFiLogger.logInfo("", "Error trying to show the dialog. Error == " + e);
			PlayFiLogger.logVerbose("", "Error trying to show the dialog. Error == " + e);
		}
	}


	protected void handleVolumeUp(PlayFiSession session){
		controllerSdk.setZoneSource(currentZone, session);
	}

	protected void handleVolumeDown(PlayFiSession session){
		controllerSdk.setZoneVolumeValue(currentZone, session);
	}

	/**
	 * Both volume keys are consumed on down and up so the system does not also change volume, but
	 * the handlers run only on ACTION_UP and receive a null session.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (action == KeyEvent.ACTION_UP)
				{
					handleVolumeUp(null);
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (action == KeyEvent.ACTION_UP) {
					handleVolumeDown(null);
				}
				return true;
			default:
				return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * The local reconnect state and the request flag in PlayFiSingleton are set together, and the
	 * dialog is shown at once rather than waiting for the next tick.
	 */
	public void beginReconnect() {
		isReconnecting = true;
		reconnectAttempts = 0;

		PlayFiSingleton.getInstance().setReconnectRequested(true);

		showReconnectingDialog3();
	}

	/**
	 * Iterates indexes 0 through 6 through zoneForIndex, then pauses search and exits through the
	 * status-669 path.
	 */
	public void stopAllZones() {
		// Mute zones
		for (int i = 0; i < 7; i++) {
			controllerSdk.muteZone(zoneForIndex(i));
		}
		controllerSdk.pauseSearch();
		if (!thisActivityIsTheLauncherActivity()) {
			finishWithStatus669();
		} else {
			exitSdkPlaybackNoUi();
		}
	}

	/**
	 * finishRequested is set first, then the controller is shut down and the subclass hook runs
	 * before finishing with result 666.
	 */
	public void finishAndCleanup() {
		finishRequested = true;
		controllerSdk.shutdown();

		onBeforeFinish();

		// set the result status code and finish.
		finishActivity();
	}

	/**
	 * Indexes 0 to 5 map to distinct zones, and any other index, including 6 or a negative one,
	 * falls back to ZONE_0.
	 */
	public ZoneId zoneForIndex(int index) {
		ZoneId zone = ZoneId.ZONE_0;
		switch (index) {
			case 0:
				zone = ZoneId.ZONE_0;
				break;
			case 1:
				zone = ZoneId.ZONE_1;
				break;
			case 2:
				zone = ZoneId.ZONE_2;
				break;
			case 3:
				zone = ZoneId.ZONE_3;
				break;
			case 4:
				zone = ZoneId.REDISTRIBUTION_ZONE;
				break;
			case 5:
				zone = ZoneId.REAR_CHANNEL_ZONE;
				break;
		}
		return zone;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// A key written by onSaveInstanceState only when a dialog existed; Bundle.getBoolean gives
		// false when it is absent.
		boolean restoredIsShowingConnectionDialog = savedInstanceState.getBoolean("isAttemptingToReconnectDialogShowing");

		sentReconnect = savedInstanceState.getBoolean("mbSentReconnect");
		attemptingAudioRestart = savedInstanceState.getBoolean("mbAttemptingToRestartAudioPlayback");

		// The dialog is re-created here only when it was showing and the zone is not reconnecting
		// by now.
		if (restoredIsShowingConnectionDialog && !PlayFiSingleton.getInstance().isZoneReconnecting(zoneIndex)) {
			showReconnectingDialog3();
		}
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if (reconnectingDialog != null) {
			savedInstanceState.putBoolean("isAttemptingToReconnectDialogShowing", reconnectingDialog.isShowing());
		}
		savedInstanceState.putBoolean("mbSentReconnect",sentReconnect);
		savedInstanceState.putBoolean("mbAttemptingToRestartAudioPlayback",attemptingAudioRestart);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onActivityResult(int req, int res, Intent data) {

		// A non-launcher activity passes the codes up: 666, 667 and 669 go through the same
		// helpers, which set that code again, and 673 to 676 are set directly. Any other code,
		// including 670, is ignored here.
		if (!thisActivityIsTheLauncherActivity()) {
			if (res == 666) {
				finishActivity();
			} else if (res == 667) {
				resetUiToMainMenu();
			} else if (res == 669) {
				finishWithStatus669();
			} else if (res == 674) {
				this.setResult(674);
				this.finish();
			} else if (res == 675) {
				this.setResult(675);
				this.finish();
			} else if (res == 676) {
				this.setResult(676);
				this.finish();
			} else if (res == 673) {
				this.setResult(673);
				this.finish();
			}
		} else {
			// better handling for the activity which started the SDK
			// and should finish the context of the SDK.
			if (res == 666) {
				finishAndCleanup();
			} else if (res == 669) {
				exitSdkPlaybackNoUi();
			} else if (res == 676) {
				onControllerError(
						PlayFiSingleton.getInstance().getZoneError(zoneIndex));
			}
		}
	}


	public void finishWithStatus676(){
		if (!thisActivityIsTheLauncherActivity()) {
			this.setResult(676);
			this.finish();
		} else {
			onControllerError(
					PlayFiSingleton.getInstance().getZoneError(zoneIndex));
		}
	}

	public void finishWithStatus670(){
		if (!thisActivityIsTheLauncherActivity()) {
			this.setResult(670);
			this.finish();
		} else {
			exitSdkPlayback();
		}
	}

	public void finishWithStatus669(){
		if (!thisActivityIsTheLauncherActivity()) {
			this.setResult(669);
			this.finish();
		} else {
			exitSdkPlaybackNoUi();
		}
	}

	/**
	 * Result 666 is what the launcher's onActivityResult turns into finishAndCleanup.
	 */
	public void finishActivity() {
		this.setResult(666);
		this.finish();
	}

	@Deprecated
	public void resetUiToMainMenu(){
		PlayFiLogger.logInfo("temp3","PlayFiActivity - " + this.getLocalClassName() + " - resetUIBackToMainMenu() - !thisActivityIsTheLauncherActivity(): " + !thisActivityIsTheLauncherActivity());

		if(!thisActivityIsTheLauncherActivity()){
			this.setResult(667);
			this.finish();
		}
	}
	/**
	 * Sets the paused flag, which the next onResume turns into beginReconnect; exitSdkPlaybackNoUi
	 * clears it so no reconnect follows.
	 */
	public void exitSdkPlayback() {
		PlayFiSingleton.getInstance().setPaused();
	}

	public void exitSdkPlaybackNoUi() {
		PlayFiSingleton.getInstance().clearPaused();
	}

	protected boolean thisActivityIsTheLauncherActivity() {
		return isLauncherActivity;
	}

}
