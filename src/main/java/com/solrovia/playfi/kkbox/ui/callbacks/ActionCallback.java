package com.solrovia.playfi.kkbox.ui.callbacks;

/**
 * Callback with no payload, invoked once an action has finished.
 */
public interface ActionCallback
{
	/**
	 * Generic action callback method to do work when an action is completed.
	 */
	void onComplete();
}
