package com.solrovia.playfi.dlna.ui;

import android.content.Intent;
import android.view.View;

/**
 * This class allows the user to re-search for a server. When the button is pushed, a message
 * is broadcast to the main activity.
 */
class SearchClickListener implements View.OnClickListener {
    /**
     * broadcastManager is read at click time, so clicks rely on onAttach having already set it.
     */
    final NoMediaServerFragment owner;

    SearchClickListener(NoMediaServerFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        // Post back to the main activity to launch the search.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.dlna.no_media_server_found_success");
        // The receiver decodes this by enum ordinal, so reordering ServerEvent changes which event
        // is delivered.
        intent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.ServerEvent.ONSEARCHFORMEDIASERVER.ordinal());
        owner.broadcastManager.sendBroadcast(intent);
    }
}
