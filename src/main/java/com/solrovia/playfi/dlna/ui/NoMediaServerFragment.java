package com.solrovia.playfi.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.dlna.DlnaEventType;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;

/**
 * This class provides the user the ability to re-search for a server, or go to the WiFi
 * Settings. A message is posted to the main activity based on which button was pushed.
 */
public class NoMediaServerFragment extends Fragment {

    private final String packageName = "com.solrovia.playfi";
    private final String logPrefix = "NoConnectionToMediaServerFragment - ";

    private Button firstButton;
    private Button secondButton;

    /** Sends broadcast messages for fragment events */
    LocalBroadcastManager broadcastManager;

    /**
     * Set up views for the layout of the fragment.
     */
    private void initViews() {
        //Put the DlnaFacade into the idle state
        DlnaFacade.getInstance().setServerState(DlnaEventType.MEDIA_SERVER_IDLE);

        // The buttons are looked up through the activity, so this must run after the fragment's
        // view is attached, as it is from onActivityCreated.
        Activity activity = getActivity();

        //Get the button for "search for media server".
        firstButton = activity.findViewById(R.id.button1);

        //Get the button for "change WiFi".
        secondButton = activity.findViewById(R.id.button2);

        // Listeners belong to these exact Button instances; refreshLayout binds them again for the
        // re-inflated ones.
        bindListeners();
    }

    /**
     * Set up onClick listeners.
     */
    private void bindListeners() {

        //Listener for the first button, "search for media server".
        firstButton.setOnClickListener(new SearchClickListener(this));

        //Listener for the second button, "change WiFi".
        secondButton.setOnClickListener(new WifiSettingsClickListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(packageName, logPrefix + "onActivityCreated called");
        super.onActivityCreated(savedInstanceState);
        // Posts MEDIA_SERVER_IDLE on every call, including when the activity is recreated.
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
        // fragment is recreated. The root view must be a ViewGroup.
        refreshLayout(LayoutInflater.from(getActivity()), (ViewGroup)getView());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(packageName, logPrefix + "onCreateView called");
        View v = inflater.inflate(R.layout.dlna_fragment_no_media_server, container, false);

        // The title is set only when the host is an AppCompatActivity.
        if(getActivity() instanceof AppCompatActivity)
        {
            //Set the ActionBar title.
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.No_Media_Servers_Title);
        }

        return v;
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

    /**
     * Recreates the view with the new configuration.
     *
     * @param inflater inflater for the new layout
     * @param container the fragment's root view, which is cleared and refilled
     */
    private void refreshLayout(LayoutInflater inflater, ViewGroup container) {

        container.removeAllViewsInLayout();
        // Inflating with a root attaches the layout and returns container, so v is the container
        // and the lookups find the new buttons.
        View v = inflater.inflate(R.layout.dlna_fragment_no_media_server, container);

        //Get the button for "search for media server".
        firstButton = v.findViewById(R.id.button1);

        //Get the button for "change WiFi".
        secondButton = v.findViewById(R.id.button2);

        bindListeners();
    }

}
