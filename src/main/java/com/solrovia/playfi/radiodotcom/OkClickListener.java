/*
 * Button handler that dismisses the owning AlertDialogFragment.
 */
package com.solrovia.playfi.radiodotcom;

import android.view.View;

class OkClickListener implements View.OnClickListener {

    final AlertDialogFragment fragment;

    OkClickListener(AlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
