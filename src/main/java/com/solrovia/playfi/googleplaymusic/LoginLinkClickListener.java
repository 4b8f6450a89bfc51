/*
 * Opens the login helper's signup URL through AppSession when the view is clicked, passing the
 * activity as the context.
 */
package com.solrovia.playfi.googleplaymusic;

import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.AppSession;

class LoginLinkClickListener implements View.OnClickListener {

	final GooglePlayLoginFragmentActivity activity;

	LoginLinkClickListener(GooglePlayLoginFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AppSession.getInstance();
		// Uri.parse throws on a null string, so getSignupUrl must return a value.
		AppSession.openUrl(this.activity, Uri.parse(this.activity.loginHelper.getSignupUrl()));
	}

}
