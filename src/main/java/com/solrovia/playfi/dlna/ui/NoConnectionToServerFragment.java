package com.solrovia.playfi.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.dlna.DlnaEventType;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;
import com.solrovia.playfi.sdk.dlna.MediaServer;

/**
 * This class allows the user to connect to,search, or pick another media server. This fragment is displayed
 * when the application tries to recover or resume and fails.
 */
public class NoConnectionToServerFragment extends Fragment {

    /**
     * Tag passed to Logger for every message from this fragment; logPrefix identifies the class
     * within it.
     */
    private final String packageName = "com.solrovia.playfi";
    private final String logPrefix = "NoConnectionToMediaServerFragment - ";

    private Button firstButton;
    private Button secondButton;

    /** Sends broadcast messages for fragment events */
    LocalBroadcastManager broadcastManager;

    private TextView messageView;

    /**
     * Looks views up through the activity, so it must run after this fragment's view is attached,
     * as it is from onActivityCreated. It posts MEDIA_SERVER_IDLE each time it runs.
     */
    private void initViews() {
        //Put the DlnaFacade into the idle state
        DlnaFacade.getInstance().setServerState(DlnaEventType.MEDIA_SERVER_IDLE);

        Activity activity = getActivity();

        //Get the text view for the "no media server connection" message.
        messageView = activity.findViewById(R.id.text1);
        setNoConnectionMessage(messageView);

        //Get the button for "search for media server"
        firstButton = activity.findViewById(R.id.button1);

        //Get the button for "choose media server"
        secondButton = activity.findViewById(R.id.button2);

        bindListeners();
    }

    /**
     * Called again after every refreshLayout, because the newly inflated buttons are new objects
     * with no listeners.
     */
    private void bindListeners() {

        //Listener for the first button, "search for media server"
        firstButton.setOnClickListener(new NoConnectionSearchClickListener(this));

        //Listener for the second buttom, "choose media server"
        secondButton.setOnClickListener(new NoConnectionSelectServerClickListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(packageName, logPrefix + "onActivityCreated called");
        super.onActivityCreated(savedInstanceState);
        initViews();
    }


    /**
     * This method allows the fragment to receive and recover from orientation changes.
     * View is inflated with the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reached only when the activity handles configuration changes itself; otherwise the
        // fragment is recreated and onCreateView runs instead. The root view must be a ViewGroup.
        refreshLayout(LayoutInflater.from(getActivity()), (ViewGroup)getView());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(packageName, logPrefix + "onCreateView called");
        View v = inflater.inflate(R.layout.dlna_activity_no_connection, container, false);

        // The title is set only when the host is an AppCompatActivity; any other host keeps its
        // own title.
        if(getActivity() instanceof AppCompatActivity)
        {
            //Set the ActionBar title
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.No_Connection_To_Server_Title));
        }

        return v;
    }

    /**
     * Get the broadcast manager used to send messages to the activity
     */
    @Override
    public void onAttach(Context activity) {
        Logger.debug(packageName, logPrefix + "onAttach called");
        super.onAttach(activity);
        // Uses the application context, so the broadcast manager holds no reference to this
        // activity.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
    }

    /**
     * Recreates the view with the new configuration.
     *
     * @param inflater inflater for the new layout
     * @param container the fragment's root view, which is cleared and refilled
     */
    private void refreshLayout(LayoutInflater inflater, ViewGroup container) {

        // removeAllViewsInLayout skips the layout request; the inflate below triggers one.
        container.removeAllViewsInLayout();
        // Inflating with a root attaches the layout and returns container, so the lookups below
        // search the new children.
        View v = inflater.inflate(R.layout.dlna_activity_no_connection, container);

        //Get the text view for the "no media server connection" message.
        messageView = v.findViewById(R.id.text1);
        setNoConnectionMessage(messageView);

        //Get the button for "search for media server"
        firstButton = v.findViewById(R.id.button1);

        //Get the button for "choose media server"
        secondButton = v.findViewById(R.id.button2);

        bindListeners();
    }

    private void setNoConnectionMessage(TextView messageView) {
        String serverName;
        try {
            //Get the current media server.
            MediaServer server = DlnaFacade.getInstance().getCurrentServer();

            //Get the server name.
            serverName = server.getDeviceName();
        } catch (NullPointerException e) {
            // A null current server shows up here as the exception from getDeviceName. The message
            // then shows the literal word "server".
            Logger.error(packageName, logPrefix + "NullPointerException while getting MediaServer");
            serverName = "server";
        }

        //The server name comes from the network, so escape it before building HTML.
        messageView.setText(Html.fromHtml(getString(R.string.No_Connection_To_Media_Server, "<b>" + TextUtils.htmlEncode(serverName) + "</b>")));
    }
}
