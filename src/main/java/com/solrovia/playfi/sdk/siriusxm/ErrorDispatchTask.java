package com.solrovia.playfi.sdk.siriusxm;

/**
 * A Runnable Task to dispatch the error call on UI thread
 */
class ErrorDispatchTask implements Runnable {
    final SiriusXmErrorHandler owner;
    final SiriusXMException error;
    ErrorDispatchTask(SiriusXmErrorHandler myOwner, SiriusXMException error) {
        owner = myOwner;
        this.error = error;
    }

    @Override
    public void run() {
        // The listener is read when the task runs, not when it was posted.
        if (owner.listener != null) {
            owner.listener.onSiriusXmError(error);
        }
    }
}
