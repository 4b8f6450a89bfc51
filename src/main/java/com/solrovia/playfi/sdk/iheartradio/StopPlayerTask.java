/*
 * Calls onComplete on the owner's state listener, if one is set, while holding the owner's lock.
 */
package com.solrovia.playfi.sdk.iheartradio;

class StopPlayerTask implements Runnable {
	final IHeartRadioPlaybackManager owner;
	
	StopPlayerTask(IHeartRadioPlaybackManager owner) {
		this.owner = owner;
	}
	
	public void run() {
		synchronized(owner) {
			if(owner.stateListener != null) {
				owner.stateListener.onComplete();
			}
		}
	}
}
