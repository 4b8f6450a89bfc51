/*
 * Receives the result string of a Dropbox login, through one method for success and one for
 * failure.
 */
package com.solrovia.playfi.sdk.dropbox;

public interface DropboxLoginCallback {
    void onLoginSucceeded(final String result);

    void onLoginFailed(final String result);
}
