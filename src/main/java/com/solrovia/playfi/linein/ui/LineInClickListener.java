package com.solrovia.playfi.linein.ui;

import android.view.View;

import androidx.annotation.NonNull;

class LineInClickListener implements View.OnClickListener {
    @NonNull
    final LineInSetupFragment owner;

    LineInClickListener(@NonNull LineInSetupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Reads previousSourceDeviceId and previousDeviceIds when the click happens, not when the listener
        // was created.
        owner.confirmSelection(owner.previousSourceDeviceId, owner.previousDeviceIds);
    }
}
