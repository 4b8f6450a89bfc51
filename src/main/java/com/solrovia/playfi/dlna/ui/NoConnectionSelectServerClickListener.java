/*
 * Turns a click on the no-connection screen into a local broadcast that asks the DLNA receiver to
 * clear fragments, restart the SDK and open server selection.
 */
package com.solrovia.playfi.dlna.ui;

import android.content.Intent;
import android.view.View;

/**
 * Custom onclick listener for {@link NoConnectionToServerFragment}.
 */
class NoConnectionSelectServerClickListener implements View.OnClickListener {

    final NoConnectionToServerFragment host;

    NoConnectionSelectServerClickListener(NoConnectionToServerFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.solrovia.playfi.dlna.no_connection_to_media_server_success");
        broadcastIntent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.ServerEvent.ONSELECTANOTHERSERVER.ordinal());
        // The ONSELECTANOTHERSERVER ordinal in the shared status extra is what selects the
        // server-selection branch in the receiver.
        host.broadcastManager.sendBroadcast(broadcastIntent);
    }
}
