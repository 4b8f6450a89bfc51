/*
 * Posted to the UI thread by TransferCheckTask; it reads that task's callback when run and reports
 * the transfer as unavailable.
 */
package com.solrovia.playfi.sling.ui;

class NotifyTransferUnavailableRunnable implements Runnable {
    final TransferCheckTask transferTask;

    NotifyTransferUnavailableRunnable(final TransferCheckTask transferTask) {
        this.transferTask = transferTask;
    }

    @Override
    public void run() {
        transferTask.callback.onTransferUnavailable();
    }
}
