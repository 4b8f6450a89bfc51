/*
 * Ties a PlayerManager, fetched in onCreate, to the activity lifecycle and listens for a
 * notification close broadcast between onResume and onPause. Each resume registers the receiver,
 * calls isReady and, if PlayerSingleton reports a pending resume, handles it as an SDK error. That
 * handling resets the UI to the main menu and starts device search again. finishAndCleanup
 * releases every player resource before the hook and the superclass cleanup. Every user
 * interaction resets the manager.
 */
package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.solrovia.playfi.sdk.controller.PlayFiActivity;

@SuppressWarnings("unused")
public class PlayFiPlayerActivity extends PlayFiActivity {
    protected PlayerManager playerFacade;
	private BroadcastReceiver closeReceiver;
    private IntentFilter closeFilter;


	/**
	 * The filter and receiver are created lazily once and reused. The action string is the package
	 * name immediately followed by the fixed suffix.
	 */
	private void registerCloseReceiver() {
        if( closeFilter == null ) {
            closeFilter = new IntentFilter();
            closeFilter.addAction( getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON" );
        }
        if( closeReceiver == null ) {
            closeReceiver = new PlayerActivityCloseReceiver( this );
        }
        // Registration uses the application context, matching the unregister call in onPause.
        getApplicationContext().registerReceiver( closeReceiver, closeFilter );
	}
	
	private void unregisterCloseReceiver() {
		if( null != closeReceiver ) {
            getApplicationContext().unregisterReceiver(closeReceiver);
        }
	}

	@Override
	public void onBeforeFinish() {
		// no-op
	}

	@Override
	public void finishAndCleanup() {
        // The release comes before the superclass cleanup, so player resources are freed while the
        // activity still exists.
        playerFacade.releaseAll();
		onBeforeFinish();
		super.finishAndCleanup();
	}

    @Override
	public void onStateRefreshed() {
		// no-op
	}

	/**
	 * The launcher activity takes the full cleanup path, which releases the player. Any other
	 * activity only finishes itself.
	 */
	protected void refreshState() {
		if( this.thisActivityIsTheLauncherActivity() ) {
			finishAndCleanup();
		} else {
			finishActivity();
		}
	}

	protected void handleSdkError() {
		resetUiToMainMenu();
		controllerSdk.startSearchingForDevices();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerFacade = PlayerManager.getInstance();
    }

	@Override
	protected void onPause() {
		super.onPause();
		unregisterCloseReceiver();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		registerCloseReceiver();
        playerFacade.isReady();
        // A true result sends the activity back to the main menu and restarts device search.
        if( PlayerSingleton.getInstance().consumePendingResume() ) {
            handleSdkError();
        }
	}

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        playerFacade.reset();
    }

}
