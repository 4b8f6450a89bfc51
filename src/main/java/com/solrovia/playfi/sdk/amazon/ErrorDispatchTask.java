/*
 * Delivers one posted error to ErrorManager's listener on the main thread; the listener is read at
 * run time, so a listener cleared meanwhile gets nothing.
 */
package com.solrovia.playfi.sdk.amazon;

/**
 * Handles queued calls to the delegate's methods.
 *
 */

class ErrorDispatchTask implements Runnable
{
    final ErrorManager owner;
    final Error error;

    ErrorDispatchTask(ErrorManager owner, Error error)
    {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run()
    {
        if (owner.listener != null)
        {
            owner.listener.onError(error);
        }
    }
}
