/*
 * Shows a "connecting to media server" screen while one background browse fills an adapter with
 * content ids, and a polling thread drives pollConnection through a weakly held handler. Each poll
 * broadcasts CONNECTEDTOSERVER once the adapter holds any id; after the 30th poll a toast and
 * CONNECTIONCANCELLED are sent instead, both under one action with the event ordinal as extra. The
 * thread is stopped in onPause and onDestroy and recreated in onResume, while retryCount keeps
 * counting across pauses. The browse task finishes the activity itself when the server returns
 * nothing usable.
 */
package com.solrovia.playfi.dlna.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.dlna.BrowseContentId;
import com.solrovia.playfi.sdk.dlna.BrowseContentSuperSet;
import com.solrovia.playfi.sdk.dlna.BrowseResultCode;
import com.solrovia.playfi.sdk.dlna.DlnaEventType;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;
import com.solrovia.playfi.widget.PriorityTask;

import java.lang.ref.WeakReference;

public class ConnectingToServerFragment extends Fragment {

    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "ConnectingToServerFragment - ";

    /**
     * Serves only as a store for the content ids the browse returned; a non-empty count is what
     * pollConnection treats as connected.
     */
    private ArrayAdapter<BrowseContentId> adapter;

    private PollingThread searchThread;

    private ConnectHandler handler;

    private int highlightColorRes;
    private DlnaFacade dlnaManager;

    private Button cancelButton;

    private TextView statusText;
    /**
     * Counts polls and is reset only in onActivityCreated, so pausing and resuming does not
     * restart the 30-poll limit.
     */
    private int retryCount;
    private ContentBrowseTask browseTask;

    private static class ConnectHandler extends Handler {

        /**
         * A weak reference keeps queued messages from holding a destroyed fragment; any message,
         * whatever its what, triggers one poll.
         */
        private final WeakReference<ConnectingToServerFragment> activityRef;

        private ConnectHandler(ConnectingToServerFragment activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ConnectingToServerFragment activity = activityRef.get();
            // Once the fragment has been collected, messages are dropped instead of polling.
            if (activity != null) {
                activity.pollConnection();
            }
        }

    }

    @Override
    public void onDestroy() {

        Logger.debug(logTag, logPrefix + "onDestroy called");

        //Cancel any running threads
        if (searchThread != null) {
            searchThread.cancel();
            searchThread = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        Logger.debug(logTag, logPrefix + "onPause called");

        if (searchThread != null) {
            // Nulling the field lets onResume start a fresh thread, since it only creates one when
            // searchThread is null.
            searchThread.cancel();
            searchThread = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        Logger.debug(logTag, logPrefix + "onResume called");

        // On the first resume the thread from onActivityCreated is still set, so none is made
        // here; after a pause the new thread reuses the handler onActivityCreated created.
        if (searchThread == null) {
            searchThread = new PollingThread(handler, 500L, "DLNA SearchThread");
            searchThread.start();
        }
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final LayoutInflater lf = LayoutInflater.from(getActivity());
        // The root view is reused as the container, so this relies on getView() being a ViewGroup.
        this.reinflateLayout(lf, ((ViewGroup) getView()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.debug(logTag, logPrefix + "onCreateView called");
        View v = inflater.inflate(R.layout.dlna_activity_connecting_to_server, container, false);
        if (getActivity() instanceof AppCompatActivity)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.Connecting_Title));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(logTag, logPrefix + "onActivityCreated called");
        super.onActivityCreated(savedInstanceState);
        // dlnaManager and highlightColorRes must be set before bindViews, because updateStatusText
        // reads both.
        dlnaManager = DlnaFacade.getInstance();

        dlnaManager.setServerState(DlnaEventType.MEDIA_SERVER_CONNECTED);

        resolveHighlightColor();
        bindViews();

        retryCount = 0;
        // The adapter is created here before the thread starts, so pollConnection never sees it
        // null.
        startBrowseTask();
        handler = new ConnectHandler(this);
        searchThread = new PollingThread(handler, 500L, "DLNA ConnectingToServerThread");
        searchThread.start();
    }

    /**
     * Set in onAttach, which runs before onActivityCreated, so it exists before the first poll
     * broadcasts.
     */
    LocalBroadcastManager broadcastManager;

    @Override
    public void onAttach(Activity activity) {
        Logger.debug(logTag, logPrefix + "onAttach called");
        super.onAttach(activity);
        broadcastManager = LocalBroadcastManager.getInstance(activity.getApplicationContext());

    }

    /* -----------------------------------------------------------
     * Private helpers
     * ----------------------------------------------------------- */

    private void reinflateLayout(LayoutInflater lf, ViewGroup container) {

        // Inflating with the container as root attaches the new layout to it, so v is the
        // container and the lookups below find the fresh views.
        container.removeAllViewsInLayout();
        final View v = lf.inflate(R.layout.dlna_activity_connecting_to_server, container);

        statusText = (TextView)v.findViewById(android.R.id.text1);
        cancelButton = (Button)v.findViewById(android.R.id.button1);

        updateStatusText();
    }

    private void bindViews() {
        // Lookup goes through the activity, which works because the fragment's view is already in
        // the activity hierarchy by onActivityCreated.
        statusText = (TextView)getActivity().findViewById(android.R.id.text1);
        cancelButton = (Button)getActivity().findViewById(android.R.id.button1);
        updateStatusText();
    }

    private void startBrowseTask() {

        // Init the list adapter
        adapter = new ArrayAdapter<BrowseContentId>(getActivity(), R.layout.generic_list_item_simple);

        Logger.verbose(logTag, logPrefix + "DLNA calling AsyncContentBrowseDataTask = ");

        browseTask = new ContentBrowseTask();
        browseTask.execute();
    }

    private void resolveHighlightColor() {
        final TypedValue tv = new TypedValue();
        // With resolveRefs true, tv.resourceId is the resource the theme attribute points to;
        // updateStatusText loads it as a string.
        getActivity().getTheme().resolveAttribute(R.attr.highlight_text_color, tv, true);
        highlightColorRes = tv.resourceId;
    }

    private void pollConnection() {

        retryCount++;

        // For polls 1 to 30 a success broadcast goes out on every poll where the adapter has ids,
        // so it may arrive repeatedly; with an empty adapter nothing is sent.
        if (retryCount <= 30) {
            if (adapter.getCount() > 0) {

                //let the DlnaMainActivity know that we have been connected
                Intent it = new Intent();
                // The receiver tells success from cancellation only by this ordinal extra, since
                // both broadcasts use the same action.
                it.setAction("com.solrovia.playfi.dlna.connection_to_server_success");
                it.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.ServerEvent.CONNECTEDTOSERVER.ordinal());
                broadcastManager.sendBroadcast(it);

            }

        } else if (retryCount > 30) {

            // From poll 31 on, every poll shows the toast and sends CONNECTIONCANCELLED until the
            // thread is cancelled.
            Toast.makeText(getActivity().getApplicationContext(), R.string.Server_Not_Responding, Toast.LENGTH_SHORT).show();
            //let the DlnaMainActivity know that we could not connect to the server and got cancelled
            Intent it = new Intent();
            it.setAction("com.solrovia.playfi.dlna.connection_to_server_success");
            it.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.ServerEvent.CONNECTIONCANCELLED.ordinal());
            broadcastManager.sendBroadcast(it);


        }
    }

    /**
     * <code>AsyncTask</code> to get the list of {@link BrowseContentId} objects from {@link DlnaFacade}.
     */
    private class ContentBrowseTask extends PriorityTask<Void, Void, BrowseResultCode> {

        /**
         * Written in doInBackground and read in onPostExecute; stays null if browseContent
         * returned null.
         */
        private BrowseContentSuperSet browseResponse;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected BrowseResultCode doInBackground(Void... voids) {
            BrowseResultCode error;
            try {
                DlnaFacade dlnaManager = DlnaFacade.getInstance();
                // An exception is logged and the method returns BROWSE_REQUEST_FAILED.
                browseResponse = dlnaManager.browseContent("0", 0, 20);
                // A null response and one without an error both fall through to SUCCESS;
                // onPostExecute tells them apart by checking browseResponse.
                if (browseResponse != null && (error = browseResponse.getResponseError()) != null) {
                    return error;
                }
            } catch (Exception e) {
                Logger.verbose(logTag, logPrefix + "Exception = " + e);
                return BrowseResultCode.BROWSE_REQUEST_FAILED;
            }

            return BrowseResultCode.SUCCESS;
        }

        @Override
        protected void onPostExecute(BrowseResultCode response) {
            if (response == BrowseResultCode.SUCCESS) {
                Logger.verbose(logTag, logPrefix + "DLNA CallBackRespTypeEnum SUCCESS = " + response);
                // SUCCESS with a null browseResponse means the server gave no response, so the
                // activity is finished.
                if (browseResponse != null) {
                    for (BrowseContentId id : browseResponse.getBrowseResponse().getContentIds()) {
                        Logger.verbose(logTag, logPrefix + "DLNA ContentIds = " + id.getTitleName());
                        // Adding ids here is what makes the next poll within the first 30
                        // broadcast CONNECTEDTOSERVER.
                        adapter.add(id);
                    }
                } else {
                    //Finish the activity
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

            } else if (response == BrowseResultCode.NO_AUDIO_FOUND || response == BrowseResultCode.NO_AUDIO_FOUND_FOR_THIS_CALL || response == BrowseResultCode.BROWSE_REQUEST_FAILED) {

                // These failure codes end the screen only when no ids are held; otherwise they are
                // just logged.
                if (adapter.getCount() > 0) {
                    Logger.verbose(logTag, logPrefix + "DLNA CallBackRespTypeEnum = " + response);
                } else {
                    Logger.verbose(logTag, logPrefix + "DLNA NO AUDIO FOUND, so get back ");
                    if (getActivity() != null) {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.No_Audio_Content_Found), Toast.LENGTH_SHORT).show();

                        //Finish the activity
                        getActivity().finish();
                    }
                }

            } else {
                // Other codes are only logged; the adapter stays empty, so polling reaches the
                // cancel branch after 30 polls.
                Logger.verbose(logTag, logPrefix + "DLNA CallBackRespTypeEnum = " + response);
            }
        }
    }

    private void updateStatusText() {
        //Determine the name of the currently connected server
        String serverName = "";
        // With no current server the name stays empty, so only the prefix and a space are shown.
        if (dlnaManager.getCurrentServer() != null) {
            serverName = AppSession.getInstance().stripQuotes(dlnaManager.getCurrentServer().getDeviceName());
        }

        String text = getString(R.string.Connect_Media_Server) + " ";

        // The highlight resource is parsed with Color.parseColor, so it must hold a color string
        // such as "#FF8800"; only the server name is colored.
        final CharSequence s = AppSession.highlightText(Color.parseColor(getString(highlightColorRes)), new CharSequence[]{ serverName });
        // For a server named Kitchen the result is the Connect_Media_Server text, a space, then
        // Kitchen in the highlight color.
        CharSequence modifiedText = TextUtils.concat(text, s);

        statusText.setText(modifiedText);

        // Set on every call so a cancel button recreated by reinflateLayout also gets a listener.
        cancelButton.setOnClickListener(new CancelConnectionClickListener(this));
    }

}
