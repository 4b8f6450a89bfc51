package com.solrovia.playfi.sdk.deezer;

import java.util.TimerTask;

/**
 * Timer task that calls back into the Deezer manager when it fires
 */
class DeezerRefreshTask extends TimerTask{

	final DeezerManager refreshTarget;

	DeezerRefreshTask(DeezerManager target){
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
