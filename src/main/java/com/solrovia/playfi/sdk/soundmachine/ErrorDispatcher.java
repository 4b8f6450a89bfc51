/*
 * Singleton that keeps the latest Sound Machine error with its zone session and, when a listener
 * is set, passes it to that listener on the Android main thread. dispatch stores both values and
 * then posts an ErrorDispatchRunnable. getError and getSession read the stored values, and
 * clearError resets only the error.
 */
package com.solrovia.playfi.sdk.soundmachine;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;

public class ErrorDispatcher {

    private static class  InstanceHolder{

        private static final ErrorDispatcher INSTANCE = new ErrorDispatcher();
    }

    public static ErrorDispatcher getInstance(){
        return InstanceHolder.INSTANCE;
    }

    ErrorListener listener;

    private ZoneId session;

    public ZoneId getSession() {
        return session;
    }

    private  SoundMachineException error;

    public  void clearError(){
        error = null;
    }

    public void setListener(ErrorListener listener){
        this.listener = listener;
    }


    public void dispatch(SoundMachineException e,final ZoneId session){

        // A null exception is ignored and the stored error and session stay as they were. A
        // non-null error is stored even when no listener is set, so getError still reports it.
        if(e!=null) {

            error = e;
            this.session = session;

            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new ErrorDispatchRunnable(this,e,session));
            }
        }

    }

    public SoundMachineException getError(){

       return error;
    }

    @Deprecated
    public interface ErrorListener {
        void onError(final SoundMachineException e, final ZoneId session);
    }

}
