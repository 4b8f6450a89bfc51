/*
 * Shows the routers the setup facade reports as a pickable list with an extra footer row, and
 * keeps that list current while the screen is open. onCreate reads the band flag, builds the
 * adapter over networkList and starts WifiScanThread. Every ten seconds that thread posts a
 * message to WifiScanHandler on the main thread, and the handler calls refreshNetworkList, which
 * refills networkList in place, filters it by band and tells the adapter to redraw. Each row shows
 * the SSID, a signal-strength icon and a short security label. A 4001 result from a later screen
 * is passed back up and closes this one.
 */
package com.solrovia.playfi.setup;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.device.info.FrequencyBand;
import com.solrovia.playfi.device.info.RouterInfo;
import com.solrovia.playfi.device.info.SetupFacade;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SetupSelectNetworkActivity extends PlayFiAppCompatActivityWithOptions {

    /**
     * Backing list shared with the adapter; refreshNetworkList clears and refills this same
     * instance rather than replacing it, so the adapter keeps seeing current data.
     */
    ArrayList<RouterInfo> networkList;
    com.solrovia.playfi.AppSession appState;
    private com.solrovia.playfi.device.info.SetupFacade setupFacade;
    private WifiListAdapter adapter;
    private WifiScanThread scanThread;
    private WifiScanHandler scanHandler;
    /**
     * Set from the "showOnly5GHzNetworks" intent extra; true hides 2.4GHz routers, and false
     * leaves filtering to the session's band mode.
     */
    private boolean show5GHzOnly;

    private void configureActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    // creates the adapter and sets up the listener for the list items
    private void setupNetworkList() {

        if (networkList == null) {
            networkList = new ArrayList<com.solrovia.playfi.device.info.RouterInfo>();
        }

        // ArrayAdapter works on the list it is given, so later changes to networkList show up
        // after notifyDataSetChanged.
        adapter = new WifiListAdapter(this, R.layout.generic_list_item_text_subtext_right_icon, networkList);
        ListView listView = (ListView) findViewById(android.R.id.list);
        View footerView = View.inflate(this, R.layout.generic_list_item_other_network, null);
        // The footer is a fixed extra row below the routers, so a clicked position past the last
        // router index refers to it.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SelectNetworkItemClickListener(this));

        // Fills the list straight away instead of waiting ten seconds for the first scan message.
        refreshNetworkList();
    }

    // reloads the routers, filters them by band and notifies the adapter
    private void refreshNetworkList() {
        // Routers are copied into the existing list so the adapter's reference stays valid; the
        // filters below then work on networkList, not on the list the facade returned.
        List<com.solrovia.playfi.device.info.RouterInfo> tempNetworkList = setupFacade.getRouters();
        networkList.clear();

        for (int i = 0; i < tempNetworkList.size(); i++) {
            networkList.add(tempNetworkList.get(i));
        }

        // Example: routers A on 2.4GHz and B on 5GHz give [B] when show5GHzOnly is true, [A] in
        // mixed- or single-band mode, and [A, B] in any other band mode.
        if (show5GHzOnly) {
            remove2_4GHzNetworks(networkList);
        }
        else {
            //in mixed-band and single-band mode only the 2.4GHz networks are shown
            if (appState.getBandMode() == AppSession.BandMode.MIXED_BAND || appState.getBandMode() == AppSession.BandMode.SINGLE_BAND) {
                removeNon2_4GHzNetworks(networkList);
            }
        }

        // Must run on the main thread; the scan thread reaches this method only through
        // WifiScanHandler.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("com.solrovia.playfi", "SetupSelectNetworkActivity - onActivityResult called " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        // 4001 from a later setup screen is forwarded to this activity's caller and this screen
        // closes, so the chain of setup screens unwinds.
        if (resultCode == 4001) {
            Logger.debug("com.solrovia.playfi", "SetupSelectNetworkActivity - Activity about to be finished");
            setResult(4001);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("com.solrovia.playfi", "SetupSelectNetworkActivity - onCreate()");
        // A NullPointerException from the base onCreate or the layout is logged, and setup
        // continues.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.generic_activity_list_no_footer);
        } catch (NullPointerException e) {
            Logger.error("com.solrovia.playfi", "SetupSelectNetworkActivity - " + e.getMessage());
        }

        setupToolbar();
        configureActionBar();

        // Both singletons must be set before setupNetworkList, because its first refresh reads
        // them.
        appState = com.solrovia.playfi.AppSession.getInstance();
        setupFacade = com.solrovia.playfi.device.info.SetupFacade.getInstance();

        Bundle extras = getIntent().getExtras();
        show5GHzOnly = false;
        if (extras != null) {
            show5GHzOnly = extras.getBoolean("showOnly5GHzNetworks", false);
        }

        setupNetworkList();
        // The handler is created before the thread starts because the thread posts to it on every
        // pass; built on the main thread, it delivers messages there.
        scanHandler = new WifiScanHandler(this);
        scanThread = new WifiScanThread();
        scanThread.start();
    }

    @Override
    public void onDestroy() {
        Logger.debug("com.solrovia.playfi", "SetupSelectNetworkActivity - onDestroy()");
        // Only flags the thread; it leaves after its current sleep of up to ten seconds and then
        // posts one last refresh, which runs only if the weakly held activity is still reachable.
        scanThread.stopPolling();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Removes the routers broadcasting on the 2.4GHz band.
    private void remove2_4GHzNetworks(List<com.solrovia.playfi.device.info.RouterInfo> theRouters) {

        // After a removal the following items shift left by one, so i is stepped back to recheck
        // the same index; for [A 2.4, B 2.4, C 5], A and B are both removed at index 0 and C is
        // kept.
        for (int i = 0; i < theRouters.size(); i++) {
            Logger.info("temp3", "filter2_4GHzRouter - Checking SSID: " + theRouters.get(i).getSsid() + ", Frequency: " + theRouters.get(i).getFrequencyBand());

            if (theRouters.get(i).getFrequencyBand() == FrequencyBand.GHZ_2_4) {
                Logger.info("temp3", "filter2_4GHzRouter - REMOVING SSID: " + theRouters.get(i).getSsid() + ", Frequency: " + theRouters.get(i).getFrequencyBand());
                // Remove the current router
                theRouters.remove(i);
                i--;
            }
        }
    }

    // Keeps only the routers broadcasting on the 2.4GHz band.
    private void removeNon2_4GHzNetworks(List<com.solrovia.playfi.device.info.RouterInfo> theRouters) {

        // Uses the same index step-back; any router whose band is not GHZ_2_4 is removed.
        for (int i = 0; i < theRouters.size(); i++) {

            Logger.info("temp3", "filterDualBandRouters - Checking SSID: " + theRouters.get(i).getSsid() + ", Frequency: " + theRouters.get(i).getFrequencyBand());

            if (theRouters.get(i).getFrequencyBand() != FrequencyBand.GHZ_2_4) {
                Logger.info("temp3", "filterDualBandRouters - REMOVING SSID: " + theRouters.get(i).getSsid() + ", Frequency: " + theRouters.get(i).getFrequencyBand());

                // Remove the current router
                theRouters.remove(i);
                i--;
            }
        }
    }

    /**
     * Polls by posting messages, not by scanning; the refresh work itself happens on the main
     * thread in refreshNetworkList.
     */
    private class WifiScanThread extends Thread {
        /**
         * Volatile so the write from stopPolling on the main thread is seen by the loop; 1 means
         * keep polling, and any other value ends it.
         */
        volatile int running = 1;

        public void stopPolling() {
            running = 0;
        }

        @Override
        public void run() {
            // The flag is checked only after each ten-second sleep; an interruption just logs, and
            // that pass still posts its message.
            while (running == 1) {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    Logger.error("com.solrovia.playfi", "SetupSelectNetworkActivity - Thread Interrupted");
                }

                Logger.debug("com.solrovia.playfi", "SetupSelectNetworkActivity - about to check if the theWiFiNetworksChanged()...");
                Message msg = scanHandler.obtainMessage();
                scanHandler.sendMessage(msg);
            }

            //one last refresh after stopPolling was called
            Message msg = scanHandler.obtainMessage();
            scanHandler.sendMessage(msg);
        }
    }

    /**
     * Static, and holds the activity through a WeakReference so queued messages don't keep a
     * finished activity alive; any message, whatever its contents, triggers a refresh.
     */
    private static class WifiScanHandler extends Handler {
        private final WeakReference<SetupSelectNetworkActivity> activityRef;

        private WifiScanHandler(SetupSelectNetworkActivity activity) {
            activityRef = new WeakReference<SetupSelectNetworkActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            SetupSelectNetworkActivity activity = activityRef.get();

            if (activity != null) {
                activity.refreshNetworkList();
            }
        }
    }

    /**
     * Turns each RouterInfo into a row with its SSID, a security label and a signal icon.
     */
    private static class WifiListAdapter extends ArrayAdapter<com.solrovia.playfi.device.info.RouterInfo> {
        private final List<RouterInfo> items;
        private final int layoutResId;
        private final LayoutInflater inflater;

        public WifiListAdapter(Context context, int layoutResId, List<RouterInfo> items) {
            super(context, layoutResId, items);
            com.solrovia.playfi.Logger.debug("com.solrovia.playfi", "SetupSelectNetworkActivity - constructor for WifiSelectionAdapter called...");
            this.items = items;
            this.layoutResId = layoutResId;
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            WifiItemViewHolder holder = null;

            // New rows store their child views in a holder set as the tag, so recycled rows skip
            // the findViewById lookups.
            if (view == null) {
                // Create a new view
                view = inflater.inflate(layoutResId, null);
                holder = new WifiItemViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.text1);
                holder.subtitleView = (TextView) view.findViewById(R.id.text2);
                holder.iconView = (ImageView) view.findViewById(R.id.icon);
                view.setTag(holder);
            } else {
                // Reuse the old view
                holder = (WifiItemViewHolder) view.getTag();
            }

            RouterInfo routerInfo = items.get(position);

            //set icon based on wifi signal strength (RSSI)
            if (routerInfo.getSignalLevel() >= -45) {
                holder.iconView.setImageResource(R.drawable.network_connectivity_icon_5);
            } else if (routerInfo.getSignalLevel() < -45 && routerInfo.getSignalLevel() >= -55) {
                holder.iconView.setImageResource(R.drawable.network_connectivity_icon_4);
            } else if (routerInfo.getSignalLevel() < -55 && routerInfo.getSignalLevel() >= -65) {
                holder.iconView.setImageResource(R.drawable.network_connectivity_icon_3);
            } else if (routerInfo.getSignalLevel() < -65 && routerInfo.getSignalLevel() >= -75) {
                holder.iconView.setImageResource(R.drawable.network_connectivity_icon_2);
            } else if (routerInfo.getSignalLevel() < -75) {
                holder.iconView.setImageResource(R.drawable.network_connectivity_icon_1);
            }

            holder.titleView.setText(routerInfo.getSsid());

            //set security type by looking for a substring in the security type string
            if (routerInfo.getSecurityType().contains("WPA2")) {
                holder.subtitleView.setText("WPA-2");
            } else if (routerInfo.getSecurityType().contains("WPA")) {
                holder.subtitleView.setText("WPA");
            } else if (routerInfo.getSecurityType().contains("WEP")) {
                holder.subtitleView.setText("WEP");
            } else {
                holder.subtitleView.setText("NONE");
            }

            return view;
        }

        /**
         * Holds one row's child views and is kept as that row's tag.
         */
        private class WifiItemViewHolder {
            public TextView titleView;
            public TextView subtitleView;
            public ImageView iconView;
        }
    }
}
