package com.solrovia.playfi.sdk.deezer;

import java.util.TimerTask;

/**
 * Timer task that calls back into the Deezer manager when it fires
 */
class DeezerRefreshTask extends TimerTask{

	final PlayFiDeezerSingleton refreshTarget;

	DeezerRefreshTask(PlayFiDeezerSingleton target){
		refreshTarget=target;
	}

	/**
	 * Each timer firing calls resetSkipCount on the manager supplied at construction.
	 */
	@Override
	public void run(){
		refreshTarget.resetSkipCount();
	}
}
