package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

/**
 * Only the positive button acts. It runs RemoveItemTask on the item fixed at construction and
 * keeps the task on the owner.
 */
class TaskDialogClickListener implements DialogInterface.OnClickListener {

    final GooglePlayPlaylistTracksFragment owner;
    final Object item;

    TaskDialogClickListener(GooglePlayPlaylistTracksFragment owner, Object item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Positive button clicked - run the task on the item
            case DialogInterface.BUTTON_POSITIVE:
                owner.removeItemTask = owner.new RemoveItemTask();
                owner.removeItemTask.execute(item);
                break;

            // Neutral button clicked - Do NOTHING
            case DialogInterface.BUTTON_NEUTRAL:
                break;

            // Negative button clicked - Do NOTHING
            case DialogInterface.BUTTON_NEGATIVE:
                break;

            default:
                break;
        }

    }
}
