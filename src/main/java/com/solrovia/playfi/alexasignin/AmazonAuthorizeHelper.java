package com.solrovia.playfi.alexasignin;

import androidx.fragment.app.Fragment;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.a.a.c_2;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.e_2;
import com.amazon.identity.auth.device.api.authorization.h_2;
import com.amazon.identity.auth.device.api.authorization.i_2;
import com.amazon.identity.auth.device.api.authorization.k;
import com.amazon.identity.auth.device.api.authorization.m;

/*
 * Helper class used to make the process of authorizing with Amazon simpler.
 */
public class AmazonAuthorizeHelper extends h_2 {

    private AuthorizeListener listener;
    private c_2 authManager;

    /*
     * Given a fragment that wishes to authorize and a listener that will listen for authorization
     * attempts. This class should make authorizing against Amazon much easier.
     */
    public AmazonAuthorizeHelper(Fragment fragment, AuthorizeListener listener) {
        // The listener is stored below and used without a null check by the forwarding methods, so
        // it must not be null.
        authManager = c_2.a(fragment);
        authManager.a(this);
        this.listener = listener;
    }

    /**
     * Forwards the result unchanged to the listener's onSuccess.
     */
    @Override
    public void a(AuthorizeResult result) {
        listener.onSuccess(result);
    }

    /*
     * Initiate authentication with Amazon.
     */
    public void startAuthorization() {
        // A new request is built on every call, from the manager obtained in the constructor, with
        // a one-element array.
        i_2.a_2 authorize = new i_2.a_2(authManager);
        authorize.a(new m[] {k.a()});
        e_2.a(authorize.a());
    }

    public void cancelAuthorization(){
        authManager.d();
    }

    /**
     * Forwards the error unchanged to onError.
     */
    @Override
    public void b(AuthError ae) {
        listener.onError(ae);
    }

    /**
     * Forwards the cancellation unchanged to onCancel.
     */
    @Override
    public void c(AuthCancellation cancellation) {
        listener.onCancel(cancellation);
    }
}
