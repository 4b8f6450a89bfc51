package com.solrovia.playfi.linein.ui;

import com.solrovia.playfi.speaker.ZoneFragment;

/**
 * A class that handles the removal of the blur layer.
 */
class RemoveBlurLayerListener implements ZoneFragment.DismissCallback {

    final LineInActivity activity;

    RemoveBlurLayerListener(final LineInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        // Same effect as the remove_blur_layer broadcast handled by LineInActivityReceiver.
        activity.hideBlurView();
    }
}
