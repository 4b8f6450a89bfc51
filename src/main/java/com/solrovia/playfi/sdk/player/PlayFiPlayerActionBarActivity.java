/*
 * Keeps a PlayerManager, fetched in onCreate, in step with the activity lifecycle, and listens for
 * a notification close broadcast only while the activity is resumed. onResume registers the
 * receiver, calls isReady and, when PlayerSingleton reports a pending resume, returns the UI to
 * the main menu and restarts device search. onPause unregisters the receiver. Exiting releases all
 * player resources before the exit hook and the superclass exit run.
 */
package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.solrovia.playfi.sdk.controller.PlayFiActionBarActivity;

@Deprecated
@SuppressWarnings("unused")
public class PlayFiPlayerActionBarActivity extends PlayFiActionBarActivity {
    protected PlayerManager playerFacade;
	private BroadcastReceiver closeReceiver;
    private IntentFilter closeFilter;

	/**
	 * The filter and receiver are built on first use and reused on every later resume. The action
	 * is the package name with the fixed suffix appended directly, with no separator between them.
	 */
	private void registerCloseReceiver() {
        if( closeFilter == null ) {
            closeFilter = new IntentFilter();
            closeFilter.addAction( getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON" );
        }
        if( closeReceiver == null ) {
            closeReceiver = new PlayerActionBarCloseReceiver( this );
        }
        // Registration uses the application context, so the unregister in onPause must use the
        // same context.
        getApplicationContext().registerReceiver( closeReceiver, closeFilter );
	}
	
	private void unregisterCloseReceiver() {
		if( null != closeReceiver ) {
            getApplicationContext().unregisterReceiver(closeReceiver);
        }
	}

	@Override
	public void onExitStarted() {
		// no-op
	}

	@Override
	public void exitApplication() {
        // Releasing first frees the manager's resources before the hook and the superclass exit
        // run.
        playerFacade.releaseAll();
        onExitStarted();
		super.exitApplication();
	}

    @Override
	public void onSdkStateChecked() {
		// no-op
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
        // The menu reset and device search run only when this call returns true.
        if( PlayerSingleton.getInstance().consumePendingResume() ) {
            resetUIBackToMainMenu();
            controllerSdk.startSearchingForDevices();
        }
	}

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key interaction resets the manager.
        playerFacade.reset();
    }

}
