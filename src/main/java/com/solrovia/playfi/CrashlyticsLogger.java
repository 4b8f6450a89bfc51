/*
 * Forwards SDK response callbacks to Firebase Crashlytics: a result string is appended to the
 * Crashlytics log, an error is recorded as an exception, and a failure is passed to
 * Logger.recordException2.
 */
package com.solrovia.playfi;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solrovia.playfi.sdk.controller.ResponseCallback;

class CrashlyticsLogger implements ResponseCallback {

    final AppSession owner;

    CrashlyticsLogger(AppSession owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(String response) {
        FirebaseCrashlytics.getInstance().log(response);
    }

    @Override
    public void onFailure(Throwable error) {
        Logger.recordException2(error);
    }

    @Override
    public void onError(Throwable error) {
        FirebaseCrashlytics.getInstance().recordException(error);
    }
}
