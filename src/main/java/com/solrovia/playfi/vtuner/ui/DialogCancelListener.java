/*
 * Finishes the owning VtunerActivity whenever its dialog is cancelled, for example with the back
 * key or a touch outside.
 */
package com.solrovia.playfi.vtuner.ui;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener
{


    final VtunerActivity activity;

    DialogCancelListener( VtunerActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onCancel( DialogInterface dialog )
    {
        activity.finish();
    }
}
