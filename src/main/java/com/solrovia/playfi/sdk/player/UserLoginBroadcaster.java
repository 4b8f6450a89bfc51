/*
 * Announces within the app's own process that the user logged in to a service. notifyUserLoggedIn
 * builds an Intent with a fixed action, adds the MediaSourceType as an extra and sends it through
 * LocalBroadcastManager.
 */
package com.solrovia.playfi.sdk.player;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Broadcasts locally that the user has logged in to a specific service.
 *
 */
@Deprecated
public abstract class UserLoginBroadcaster {

	/**
	 * Subclasses supply the Context, which is fetched again on every notification.
	 */
	protected abstract Context getContext();

	public final void notifyUserLoggedIn(final MediaSourceType serviceName) {
		final Intent intent = new Intent();
		intent.setAction("com.solrovia.playfi.pushnotification.user_logged_in_intent_action");
		intent.putExtra("com.solrovia.playfi.pushnotification.service_name_intent_extra", serviceName);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}
}
