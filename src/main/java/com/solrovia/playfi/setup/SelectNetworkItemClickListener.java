package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.device.info.RouterInfo;

/**
 *   A Listener for the network list in SetupSelectNetworkActivity
 */
class SelectNetworkItemClickListener implements AdapterView.OnItemClickListener {

    final SetupSelectNetworkActivity activity;

    SelectNetworkItemClickListener(
            final SetupSelectNetworkActivity activity
    ) {
        this.activity = activity;
    }

    /**
     *	Listens for user to select an item in the list.
     *
     */
    @Override
    public void onItemClick(
            final AdapterView<?> parent,
            final View view,
            final int position,
            final long id
    ) {

        Logger.debug("com.solrovia.playfi", "A list item was clicked.");

        // The row after the last network is Other Network; this check must come before
        // get(position), which would be out of range there.
        if (position == activity.networkList.size()) {
            //we've selected the other router item
            Logger.debug("com.solrovia.playfi", "SetupSelectNetworkActivity - clicked on " + position + " which is Other Network!");

            Intent otherNetworkIntent = new Intent(view.getContext(), SetupOtherNetworkActivity.class);
            activity.startActivityForResult(otherNetworkIntent, 0);

        } else {

            // Every entry in mNetworks must be a RouterInfo for this cast.
            final RouterInfo ri = (RouterInfo)activity.networkList.get(position);

            if (ri.isPasswordRequired()) {
                // Both branches set the current device before starting the next screen, so that
                // screen reads the chosen router.
                activity.appState.setCurrentRouter(ri);
                // user found a device that has security enabled, bring them to the password entry screen
                activity.appState.setWifiSetupPending(false);
                Intent i = new Intent(view.getContext(), SetupEnterPasswordActivity.class);
                activity.startActivityForResult(i, 0);
            } else {
                // user found a device that has security disabled, attempt auto-connect now
                activity.appState.setCurrentRouter(ri);
                Intent i = new Intent(view.getContext(), SetupConnectingActivity.class);
                activity.startActivityForResult(i, 0);
            }
        }
    }

}
