/*
 * Process-wide relay that delivers the outcome of a Dropbox login to one registered callback.
 * initialize stores the callback and replaces any earlier one. notifyLoginCompleted later routes
 * the token to onLoginSucceeded or onLoginFailed.
 */
package com.solrovia.playfi.sdk.dropbox;

import android.util.Log;

public class DropboxLoginNotifier {

    /**
     * Held as Object, so any value can be registered, but only a DropboxLoginCallback is ever
     * called.
     */
    private Object callback;

    public static DropboxLoginNotifier getInstance() {
        return InstanceHolder.instance;
    }

    private DropboxLoginNotifier() {
    }

    public void initialize(Object callback) {
        Log.d("Dropbox intialize ", "====== dropbox ========== ");
        this.callback = callback;

    }

    public void notifyLoginCompleted(final String token, final boolean success) {
        Log.d("Dropbox notifyOnCompletionOfLoginProcess called ", "====== dropbox ========== success = " + success);

        // If no callback is set, or it is not a DropboxLoginCallback, the outcome is dropped after
        // the log line.
        if (success) {
            if (callback != null) {
                if (callback instanceof DropboxLoginCallback) {
                    ((DropboxLoginCallback) callback).onLoginSucceeded(token);
                }
            }
        } else {
            if (callback != null) {
                if (callback instanceof DropboxLoginCallback) {
                    ((DropboxLoginCallback) callback).onLoginFailed(token);
                }
            }
        }

        Log.d("Dropbox notifyOnCompletionOfLoginProcess outside ", "====== dropbox ========== ");
    }

    private static class InstanceHolder {
        private static final DropboxLoginNotifier instance = new DropboxLoginNotifier();
    }
}
