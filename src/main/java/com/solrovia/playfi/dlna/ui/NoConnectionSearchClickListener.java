/*
 * Turns a click on the no-connection screen into a local broadcast that asks the DLNA receiver to
 * clear fragments, restart the SDK and search for servers again.
 */
package com.solrovia.playfi.dlna.ui;

import android.content.Intent;
import android.view.View;

/**
 * Custom onclick listener for {@link NoConnectionToServerFragment}.
 */
class NoConnectionSearchClickListener implements View.OnClickListener {

    final NoConnectionToServerFragment host;

    NoConnectionSearchClickListener(NoConnectionToServerFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.solrovia.playfi.dlna.no_connection_to_media_server_success");
        broadcastIntent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.ServerEvent.ONSEARCH.ordinal());
        // Sent through the host fragment's broadcast manager, which must already be set when the
        // click arrives.
        host.broadcastManager.sendBroadcast(broadcastIntent);
    }
}
