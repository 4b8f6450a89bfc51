/*
 * Finishes the automated-testing activity when the test-completed dialog is cancelled, reaching it
 * through the runnable and then its completion callback.
 */
package com.solrovia.playfi.vtuner;

import android.content.DialogInterface;

class CompletionCancelListener implements DialogInterface.OnCancelListener {
    final CompletionDialogRunnable completion;

    CompletionCancelListener(CompletionDialogRunnable completionDialogRunnable) {
        this.completion = completionDialogRunnable;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        completion.callback.activity.finish();
    }
}
