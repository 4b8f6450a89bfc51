/*
 * Runnable posted by ErrorDispatcher that passes one captured error to the dispatcher's current
 * listener when it runs.
 */
package com.solrovia.playfi.pandora2;

class ErrorNotifier
        implements Runnable
{
    final ErrorDispatcher owner;

    final ErrorCode error;

    ErrorNotifier(ErrorDispatcher owner, ErrorCode error)
    {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run()
    {
        owner.listener.onError(error);
    }
}
