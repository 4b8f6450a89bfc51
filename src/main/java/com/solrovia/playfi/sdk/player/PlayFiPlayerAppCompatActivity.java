/*
 * Binds a PlayerManager, fetched in onCreate, to the activity lifecycle and listens for a
 * notification close broadcast between onResume and onPause. Each resume registers the receiver,
 * calls isReady and reapplies the keep-screen-on window flag from the manager's setting. If
 * PlayerSingleton reports a pending resume, it then resets the UI and restarts device search.
 * Exiting releases all player resources before the hook and the superclass exit. Every user
 * interaction calls reset on the manager.
 */
package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import com.solrovia.playfi.sdk.controller.PlayFiAppCompatActivity;

@SuppressWarnings("unused")
public class PlayFiPlayerAppCompatActivity extends PlayFiAppCompatActivity {
    public PlayerManager playerFacade;
	private BroadcastReceiver closeReceiver;
    private IntentFilter closeFilter;

	/**
	 * The filter and receiver are created once and reused. The action is the package name with the
	 * fixed suffix appended directly.
	 */
	private void registerCloseReceiver() {
        if( closeFilter == null ) {
            closeFilter = new IntentFilter();
            closeFilter.addAction( getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON" );
        }
        if( closeReceiver == null ) {
            closeReceiver = new AppCompatPlayerCloseReceiver( this );
        }
        getApplicationContext().registerReceiver( closeReceiver, closeFilter );
	}
	
	private void unregisterCloseReceiver() {
		// Android throws IllegalArgumentException when the receiver is not currently registered.
		// That exception is printed and otherwise ignored, so onPause never fails on it.
		try {
			if( closeReceiver != null ) {
                getApplicationContext().unregisterReceiver(closeReceiver);
            }
		} catch( IllegalArgumentException e ) {
			// This is okay.
			e.printStackTrace();
		}
	}

	@Override
	public void onExitApplication() {
		// no-op
	}

	@Override
	public void exitApplication() {
        // The release must precede the superclass exit so the manager's resources are freed first.
        playerFacade.releaseAll();
        onExitApplication();
		super.exitApplication();
	}

	@Override
	public void onControllerUpdated() {
		// no-op
	}

	/**
	 * From the launcher activity this exits the app, releasing the player. From any other activity
	 * it only resets the UI to the main menu.
	 */
	protected void updateFromControllerState() {
		if( this.isLauncherActivity() ) {
			exitApplication();
		} else {
			resetUIBackToMainMenu2();
		}
	}

	/**
	 * Called from onResume when a pending resume is reported. It resets the UI, logs at error
	 * level and starts device search.
	 */
	protected void onCloseApplicationFromBackground() {
		resetUIBackToMainMenu2();
        SdkLogger.error("PlayFiPlayerAppCompatActivity", "onCloseApplicationFromBackground() - startSearchingForPlayFiDevices()");
		controllerSdk.startSearchingForDevices();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
        // Keep Screen On (Settings › Advanced)
        getWindow().setFlags(playerFacade.isKeepScreenOn() ? WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON : 0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if( PlayerSingleton.getInstance().consumePendingResume() ) {
            onCloseApplicationFromBackground();
        }
	}

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        playerFacade.reset();
    }

}
