/*
 * Finishes the automated-testing activity when OK is pressed on the test-completed dialog,
 * reaching it through the runnable's callback.
 */
package com.solrovia.playfi.vtuner;

import android.content.DialogInterface;

class CompletionOkListener implements DialogInterface.OnClickListener {
    final CompletionDialogRunnable completion;

    CompletionOkListener(CompletionDialogRunnable completionDialogRunnable) {
        this.completion = completionDialogRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        completion.callback.activity.finish();
    }
}
