/*
 * Holds one process-wide record of the latest KKBox error, its details and the zone it came from.
 * notifyError writes that record and, when a listener is set, posts an ErrorCallbackRunnable to
 * the main looper. onError then runs on the main thread whatever thread reported the error.
 */
package com.solrovia.playfi.sdk.kkbox;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.kkbox.models.Error;

/**
 * Keeps the state of the KKBox session.
 */
public class KkboxSessionState {

    private KkboxErrorCode errorCode;
    private Error error;
    private ZoneId controller;

    ErrorListener listener;

    public static KkboxSessionState getInstance(){
        return KkboxSessionState.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder{
        private static final KkboxSessionState INSTANCE = new KkboxSessionState();
    }

    public KkboxErrorCode getErrorCode(){
        return errorCode;
    }

    public ZoneId getController(){
        return controller;
    }

    /**
     * Leaves the zone from the last error in place.
     */
    public void reset(){
        this.errorCode = null;
        this.error = null;
    }

    public void setListener(ErrorListener listener){
        this.listener = listener;
    }
    public void notifyError(KkboxErrorCode code, Error error, ZoneId zoneId){
        // A null code is ignored entirely: no state changes and no callback.
        if(code != null) {
            errorCode = code;
            this.error = error;
            controller = zoneId;

            // With no listener set, the error is still recorded and can be read through
            // getErrorCode and getError.
            if(listener != null) {

                //We can't assume the location that this thread will execute from.
                //Posting the error to the UI Thread using Looper.
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new ErrorCallbackRunnable(KkboxSessionState.this, code, error));
            }
        }
    }

    public Error getError() {
        return this.error;
    }

    public interface ErrorListener{
        void onError(KkboxErrorCode code, Error error);
    }

}
