/*
 * Dialog button handler for the now-playing queue fragment; only the positive button has an
 * effect.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class QueueDialogClickListener implements DialogInterface.OnClickListener {
    final GooglePlayMusicNowPlayingQueueListFragment fragment;

    QueueDialogClickListener(GooglePlayMusicNowPlayingQueueListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                //Yes button clicked
                ((GooglePlayMusicNowPlayingQueueFragmentActivity) fragment.getActivity()).onDialogConfirmed();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                //No button clicked
                break;
        }
    }
}
