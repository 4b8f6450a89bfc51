package com.solrovia.playfi.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;
import com.solrovia.playfi.sdk.dlna.MediaServer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * This class searches for accessible media servers and broadcasts the result of the search.
 */
public class SearchForServerFragment extends Fragment {

    private final String packageName = "com.solrovia.playfi";
    private final String logPrefix = "SearchForServerFragment - ";

    /** Thread used to drive the periodic polling */
    private PollingThread searchThread;
    /** Sends broadcast messages for fragment events */
    private LocalBroadcastManager broadcastManager;
    /** Handler for the SearchThread's polling task */
    private SearchHandler handler;

    /** UDN of the last connected server */
    private String lastServerUdn;

    private ProgressBar progressBar;
    private int progress;

    /** Count of how many polls we have performed */
    private int attempts;

    private DlnaFacade serverManager;

    /** Wifi manager */
    private WifiManager wifiManager;
    /** Wifi information */
    private WifiInfo wifiInfo;

    /**
     * Static, with a weak reference, so queued messages do not keep the fragment alive. Ticks that
     * arrive after the fragment is collected are dropped.
     */
    private static class SearchHandler extends Handler {
        private final WeakReference<SearchForServerFragment> fragmentRef;

        private SearchHandler(SearchForServerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchForServerFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.onSearchTick();
            }
        }
    }

    /**
     * Perform broadcasting of the appropriate intent based on the result of the search
     * that has completed.
     */
    private void handleSearchResults() {

            // Exactly one server before the 20th tick, or an empty list, falls through both
            // branches and broadcasts nothing; a later tick tries again.
            DlnaFacade manager = DlnaFacade.getInstance();
            ArrayList<MediaServer> servers = manager.refreshMediaServers(false);

            //If the server list is unavailable, report that no servers were found.
            if (servers == null) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.dlna.search_for_server_success");
                intent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.ServerEvent.NOSERVERSFOUND.ordinal());
                broadcastManager.sendBroadcast(intent);
            } else {

                //If exactly one server was found after 20 polls, make it the current server
                //and report whether it is the saved server or a new single server.
                if (attempts >= 20 && servers.size() == 1) {

                    // A lone server is adopted only from the 20th tick on. With two or more
                    // servers there is no such wait.
                    MediaServer currentMediaServer = servers.get(0);

                    //Set the current server.
                    serverManager.selectMediaServer(currentMediaServer);

                    //Check if the found server is the saved server.
                    boolean isSameServer = lastServerUdn.equals(currentMediaServer.getDeviceUdn());

                    // Updated after the comparison, so isSameServer reflects the UDN held before
                    // this search.
                    lastServerUdn = currentMediaServer.getDeviceUdn();

                    //If the found server is the saved server, report the saved server as found.
                    if (isSameServer) {
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.dlna.search_for_server_success");
                        intent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.ServerEvent.FOUNDSAVEDSERVER.ordinal());
                        broadcastManager.sendBroadcast(intent);
                    }//Otherwise report a single new server.
                    else {
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.dlna.search_for_server_success");
                        intent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.ServerEvent.FOUNDSINGLESERVER.ordinal());
                        broadcastManager.sendBroadcast(intent);
                    }


                }//If multiple servers were found.
                else if (servers.size() > 1) {

                    //Report the saved server as found if it is in the list.
                    for (int i = 0; i < servers.size(); i++) {

                        MediaServer currentMediaServer = servers.get(i);
                        // UDNs are matched ignoring case. The first match wins and ends the
                        // method.
                        if (currentMediaServer.getDeviceUdn().equalsIgnoreCase(lastServerUdn)) {

                            //Set the current server.
                            serverManager.selectMediaServer(currentMediaServer);

                            Intent intent = new Intent();
                            intent.setAction("com.solrovia.playfi.dlna.search_for_server_success");
                            intent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.ServerEvent.FOUNDSAVEDSERVER.ordinal());
                            broadcastManager.sendBroadcast(intent);
                            return;
                        }

                    }

                    //If the saved server was not in the list, report that several servers were found.
                    Intent i = new Intent();
                    // Sent only when no listed server matches the saved UDN.
                    i.setAction("com.solrovia.playfi.dlna.search_for_server_success");
                    i.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.ServerEvent.FOUNDSERVERS.ordinal());
                    broadcastManager.sendBroadcast(i);
                }
            }
        }

    /**
     * Perform polling of the DLNA components to track whether we can yet do something.
     * This is called periodically by SearchThread.
     */
    private void onSearchTick() {
        //Increment the number of search polls since now we are entering a new cycle of status checks.
        attempts++;

        //Get the servers found so far.
        ArrayList<MediaServer> servers = serverManager.refreshMediaServers(true);
        //If fewer than 40 polls were made and a server was found, then handleSearchResults.
        if(attempts < 40 && servers != null && servers.size() > 0) {
            // Called on each such tick; handleSearchResults decides whether anything is broadcast
            // yet.
            handleSearchResults();
        }
        //Once 40 polls are reached, check the servers one last time.
        else if (attempts >= 40) {
            // From the 40th tick on, this branch runs on every tick until polling stops in onPause
            // or onDestroy.
            ArrayList<MediaServer> revalidateServers = serverManager.refreshMediaServers(true);
            // A null or empty list at this point is reported as NOSERVERSFOUND.
            if(revalidateServers == null || revalidateServers.size() <= 0)
            {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.dlna.search_for_server_success");
                intent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.ServerEvent.NOSERVERSFOUND.ordinal());
                broadcastManager.sendBroadcast(intent);
            }
            //Servers are available when the search is over.
            else {
                handleSearchResults();
            }
        }


        // Runs on every tick, whatever the search result.
        updateProgress();
    }

    private void updateProgress() {
        // Each tick adds 3, so the bar is at 60 after 20 ticks and at 120 after 40.
        progress += 3;
        progressBar.setProgress(progress);
    }

    @Override
    public void onDestroy() {
        Logger.debug(packageName, logPrefix + "onDestroy called");

        //Make sure the thread is stopped before the fragment is killed.
        if (searchThread != null) {
            // Cancelled and cleared so that onResume starts a fresh thread.
            searchThread.cancel();
            searchThread = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Logger.debug(packageName, logPrefix + "onPause called");

        //Make sure we stop the thread when paused.
        if (searchThread != null) {
            // Clearing the field lets onResume create a new thread; its null check prevents
            // running two at once.
            searchThread.cancel();
            searchThread = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        //Make sure the thread is started on resume.
        Logger.debug(packageName, logPrefix + "onResume called");
        if (searchThread == null) {
            // handler is created in onActivityCreated, which runs before onResume, so it is set
            // here. attempts is not reset when the thread is recreated, so the tick count carries
            // across pause and resume.
            searchThread = new PollingThread(handler, 500L, "DLNA SearchThread");
            searchThread.start();
        }
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(packageName, logPrefix + "onActivityCreated called");
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();

        //Get a reference to the dlna manager
        serverManager = DlnaFacade.getInstance();
        // Kept as the UDN that found servers are compared against in handleSearchResults.
        this.lastServerUdn = serverManager.getLastKnownServerUdn();

        //Initialize a reference to the WiFi manager
        wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo =  wifiManager.getConnectionInfo();

        //Set up the progress bar for the "Searching..." UI.
        progressBar = activity.findViewById(R.id.progress);
        // Reset only here, so the 20- and 40-tick thresholds count from activity creation.
        attempts = 0;

        //Create the handler to process the polling.
        handler = new SearchHandler(this);
    }


    /**
     * This method allows the fragment to receive and recover from orientation changes.
     * View is inflated with the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the progress bar is replaced. The progress field keeps its value, and the new bar
        // shows its layout default until the next tick sets it.
        refreshLayout(LayoutInflater.from(getActivity()), (ViewGroup)getView());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(packageName, logPrefix + "onCreateView called");
        View v = inflater.inflate(R.layout.dlna_fragment_search_for_server, container, false);

        if(getActivity() instanceof AppCompatActivity)
        {
            //Set the ActionBar title
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.Searching);
        }

        return v;
    }

    /**
     * Recreates the view with the new configuration.
     *
     * @param inflater inflater for the new layout
     * @param container the fragment's root view, which is cleared and refilled
     */
    private void refreshLayout(LayoutInflater inflater, ViewGroup container) {

        container.removeAllViewsInLayout();
        View v = inflater.inflate(R.layout.dlna_fragment_search_for_server, container);

        //Set up the progress bar for the "Searching..." UI.
        progressBar = v.findViewById(R.id.progress);
    }

    /**
     * Get the broadcast manager used to send messages to the activity
     */
    @Override
    public void onAttach(Context context) {
        Logger.debug(packageName, logPrefix + "onAttach called");
        super.onAttach(context);
        // Application context keeps the broadcast manager independent of this activity's lifetime.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
    }
}
