package com.solrovia.playfi.alexasignin;

import androidx.fragment.app.Fragment;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;

/*
 * Helper class used to make the process of authorizing with Amazon simpler.
 */
public class AmazonAuthorizeHelper extends com.amazon.identity.auth.device.api.authorization.AuthorizeListener {

    private AuthorizeListener listener;
    private RequestContext authManager;

    /*
     * Given a fragment that wishes to authorize and a listener that will listen for authorization
     * attempts. This class should make authorizing against Amazon much easier.
     */
    public AmazonAuthorizeHelper(Fragment fragment, AuthorizeListener listener) {
        // The listener is stored below and used without a null check by the forwarding methods, so
        // it must not be null.
        authManager = RequestContext.create(fragment);
        authManager.registerListener(this);
        this.listener = listener;
    }

    /**
     * Forwards the result unchanged to the listener's onSuccess.
     */
    @Override
    public void onSuccess(AuthorizeResult result) {
        listener.onSuccess(result);
    }

    /*
     * Initiate authentication with Amazon.
     */
    public void startAuthorization() {
        // A new request is built on every call, from the manager obtained in the constructor, with
        // a one-element array.
        AuthorizeRequest.Builder authorize = new AuthorizeRequest.Builder(authManager);
        authorize.addScopes(new Scope[] {ProfileScope.profile()});
        AuthorizationManager.authorize(authorize.build());
    }

    public void cancelAuthorization(){
        authManager.onResume();
    }

    /**
     * Forwards the error unchanged to onError.
     */
    @Override
    public void onError(AuthError ae) {
        listener.onError(ae);
    }

    /**
     * Forwards the cancellation unchanged to onCancel.
     */
    @Override
    public void onCancel(AuthCancellation cancellation) {
        listener.onCancel(cancellation);
    }
}
