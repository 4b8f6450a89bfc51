package com.solrovia.playfi.alexasignin;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;

/*
 * Java Interface passed into AmazonAuthorizeHelper to handle the success or
 * failure of authorization.
 */
public interface AuthorizeListener {
    /**
     * AmazonAuthorizeHelper forwards each of its three outcomes here unchanged, one method per
     * outcome.
     */
    void onSuccess(AuthorizeResult result);
    void onError(AuthError ae);
    void onCancel(AuthCancellation cancellation);
}
