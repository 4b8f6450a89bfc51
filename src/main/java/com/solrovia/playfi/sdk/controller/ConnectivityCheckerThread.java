/*
 * Polls once a second whether the zone at this index is still reachable, and when the keep-alive
 * check reports the primary device lost or Wi-Fi lost or access point changed, it clears that
 * zone's state, reports the loss and exits. terminate stops the loop from another thread through
 * the volatile flag.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * PlayFi Connectivity Checker Thread.
 * 
 */
class ConnectivityCheckerThread extends Thread {
	/**
	 * This flag belongs to each checker, so terminate stops only this checker's loop. The
	 * constructor sets it true for that checker alone.
	 */
	private volatile boolean running=false;
	private final int index;

	ConnectivityCheckerThread( int index ) {
		this.index = index;
		running = true;
	}

	
	void terminate() {
		PlayFiLogger.logDebug( "ConnectivityCheckerThread"+index, "Terminate Thread");
		running = false;
	}

	
	@Override
	public void run() {
		PlayFiLogger.logDebug( "ConnectivityCheckerThread"+index, "Execute Thread");

		PrimaryDeviceState event = PrimaryDeviceState.STILL_PAIRED_TO_PRIMARY_PLAYFI_DEVICE;

		while (running) {
			// For an unpaired zone, event keeps its last value, which can never be a lost state
			// because a lost state breaks out of the loop.
			if( PlayFiSingleton.getInstance().isPairedZone( index ) )
			{
				event = PlayFiSingleton.getInstance().checkKeepAliveLost(false, index);	
			}
					
			if( ( PrimaryDeviceState.PRIMARY_PLAYFI_DEVICE_LOST == event ) ||
					( PrimaryDeviceState.WIFI_LOST_OR_ACCESS_POINT_CHANGED == event ) ) {
				PlayFiLogger.logDebug( "ConnectivityCheckerThread"+index, "Lost connectivity");

				PlayFiSingleton.getInstance().clearZoneState(index);

				PlayFiSingleton.getInstance().communicationLost2(index, true);

				break;
			}
			try {
				
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				PlayFiLogger.logError( "ConnectivityCheckerThread"+index, "Interrupted Exception");

			}
		}
		running=false;	
	}
}
