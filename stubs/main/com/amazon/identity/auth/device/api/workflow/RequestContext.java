/*
 * Stand-in for Login with Amazon's RequestContext (the SDK is not served by any registry): holds
 * the listener that hears the outcome of an authorize request.
 */
package com.amazon.identity.auth.device.api.workflow;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

public final class RequestContext {

    private final Context context;
    private AuthorizeListener listener;

    private RequestContext(Context context) {
        this.context = context;
    }

    public static RequestContext create(Activity activity) {
        return new RequestContext(activity);
    }

    public static RequestContext create(Fragment fragment) {
        return new RequestContext(fragment.getActivity());
    }

    public static RequestContext create(Context context) {
        return new RequestContext(context);
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    /** The outcome is handed to the listener as soon as it is known, so nothing waits here. */
    public void onResume() {
    }

    public Context getContext() {
        return context;
    }

    public AuthorizeListener getListener() {
        return listener;
    }
}
