/*
 * Shows the result of a device search in which only some of the broadcasting setup networks turned
 * into detected devices, then routes the user once detection settles. Each broadcasting network is
 * listed as "name (id)", with a check mark when a detected device group's ID contains that
 * network's ID and an error icon otherwise. showSearchProgress shows a spinner and hands it to
 * SomeDetectedWaitRunnable on a new thread. Messages that reach DetectionHandler run
 * handleDetectionResult on the main thread, which either moves on to a no-devices, single-naming
 * or multi-naming screen or redraws the list. Back asks for confirmation before leaving setup, and
 * a 4001 result is passed up the chain.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.device.info.SetupNetwork;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SetupSomeDetectedActivity extends PlayFiAppCompatActivityWithOptions {
    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "SpeakerSomeDetectedActivity - ";

    private SpeakerStatusAdapter speakerAdapter;
    private Button firstButton;
    private Button secondButton;


    AppSession appState;
    SetupFacade setupFacade;

    /**
     * Created in onCreate on the main thread, so the messages it receives run
     * handleDetectionResult there.
     */
    DetectionHandler detectionHandler;

    //shows a spinner and searches for the devices on a background thread
    final void showSearchProgress() {
        //show the spinner...
        final ProgressDialog dialogSpinner = ProgressDialog.show(SetupSomeDetectedActivity.this, "", getString(R.string.Search_For_Devices), true, false);
        // The spinner is indeterminate and not cancelable, so the user can't dismiss it; the
        // runnable on the new thread receives the dialog.
        new Thread(new SomeDetectedWaitRunnable(this, dialogSpinner)).start();
    }

    /**
     * networkIndex is a position in getBroadcastingNetworks, matching the row order built in
     * refreshSpeakerList. A network counts as detected if any device group's ID contains the
     * network's ID as a substring; for example, ID "A1" matches a group "X-A1-Y".
     */
    private boolean isSpeakerDetected(int networkIndex) {
        boolean isDetected = false;

        SetupNetwork foundNetwork = setupFacade.getBroadcastingNetworks().get(networkIndex);
        List<DeviceGroup> foundGroups = setupFacade.getSolroviaDevices();

        for (int i = 0; i < foundGroups.size(); i++) {
            if (foundGroups.get(i).getGroupId().contains(foundNetwork.getId())) {
                isDetected = true;
                break;
            }
        }

        return isDetected;
    }

    //do the logic based on what we detected.
    private void handleDetectionResult() {
        // The branches compare detected devices with broadcasting networks: none found, all found
        // (one or several), or fewer found. When more devices than networks are reported, no
        // branch runs.
        int numSpeakersDetected = setupFacade.getSolroviaDevices().size();

        if (numSpeakersDetected == 0) {
            //show the 'no devices found activity'
            Intent newIntent = new Intent(getApplicationContext(), SetupDevicesNotFoundActivity.class);
            // FORWARD_RESULT sends the next screen's result to this activity's caller, which is
            // needed because this activity finishes right after starting that screen.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(newIntent);

            finish();
        } else if (setupFacade.getSolroviaDevices().size() == setupFacade.getBroadcastingNetworks().size()) {
            //all the devices were detected:
            if (numSpeakersDetected == 1) {
                //automatically send to the choose name page.

                appState.setInSetup(true);

                Intent intent = new Intent(getApplicationContext(), SetupChooseNameActivity.class);
                intent.putExtra("renameSpeakersFromVolumePage", false);
                // The only device's group ID tells the naming screen which device to rename, and
                // renameSpeakersFromVolumePage is passed as false.
                intent.putExtra("theIDOfTheDeviceToRename", setupFacade.getSolroviaDevices().get(0).getGroupId());
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            } else {
                //more than 1 speaker detected, send to the multi namer
                Intent theIntent = new Intent(getApplicationContext(), SetupNameDeviceActivity.class);
                theIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(theIntent);
                finish();
            }
        } else if (numSpeakersDetected < setupFacade.getBroadcastingNetworks().size()) {
            //we need to update the UI:
            refreshSpeakerList();
        }
    }

    private void configureActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(logTag, logPrefix + "onActivityResult called " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        // 4001 from a later screen is forwarded to this activity's caller, and this screen closes.
        if (resultCode == 4001) {
            setResult(4001);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; the dialog's Home button goes to
        // SomeDetectedResetDialogClickListener, and Cancel only dismisses the dialog.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setIcon(R.drawable.warning_icon_blue);
        builder.setTitle(R.string.Stop_PlayFi_Setup);
        builder.setOnKeyListener(new SomeDetectedKeyListener(this));
        builder.setNegativeButton(R.string.Home, new SomeDetectedResetDialogClickListener(this));
        builder.setPositiveButton(android.R.string.cancel, null);
        builder.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A NullPointerException from the base onCreate or the layout is logged, and setup
        // continues.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.setup_activity_some_detected);
        } catch (NullPointerException e) {
            Logger.error(logTag, logPrefix + e.getMessage());
        }

        setupToolbar();
        configureActionBar();

        detectionHandler = new DetectionHandler(this);

        Logger.debug(logTag, logPrefix + "onCreate()");

        appState = com.solrovia.playfi.AppSession.getInstance();
        // Both must be set before refreshSpeakerList, whose rows read the facade.
        setupFacade = SetupFacade.getInstance();

        //hook up our action to the buttons...
        firstButton = (Button)findViewById(R.id.button1);
        firstButton.setOnClickListener(new SomeDetectedNameDeviceClickListener(this));

        secondButton = (Button)findViewById(R.id.button2);
        secondButton.setOnClickListener(new SomeDetectedClickListener(this));

        refreshSpeakerList();
    }

    public void troubleshootButtonClicked(View view) {
        // Opening troubleshooting web link
        com.solrovia.playfi.AppSession.openUrl(this, Uri.parse("https://www.vendor.example/support/trouble_shooting_5.html"));
    }

    /**
     * Builds rows from the broadcasting networks as "name (id)", for example "Kitchen (A1)". It
     * installs a fresh adapter on every call, so every icon is recomputed.
     */
    public void refreshSpeakerList() {
        ArrayList<String> nameList = new ArrayList<>();
        for (int i = 0; i < setupFacade.getBroadcastingNetworks().size(); i++) {
            Logger.debug(logTag, logPrefix + "adding an item to the speaker views list...");
            nameList.add(setupFacade.getBroadcastingNetworks().get(i).getName() + " (" +
                    setupFacade.getBroadcastingNetworks().get(i).getId() + ")");
        }

        speakerAdapter = new SpeakerStatusAdapter(this, R.layout.generic_list_item_text_subtext_right_icon,
                nameList);
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(speakerAdapter);
    }

    /**
     * Static, and holds the activity through a WeakReference so queued messages don't keep it
     * alive; any message triggers handleDetectionResult while the activity is still reachable.
     */
    static class DetectionHandler extends Handler {
        private final WeakReference<SetupSomeDetectedActivity>
                activityRef;

        private DetectionHandler(SetupSomeDetectedActivity activity) {
            activityRef = new WeakReference<SetupSomeDetectedActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetupSomeDetectedActivity activity = activityRef.get();

            if (activity != null) {
                activity.handleDetectionResult();
            }
        }
    }

    /**
     * A non-static inner class, so getView can call the activity's isSpeakerDetected and
     * getSystemService.
     */
    private class SpeakerStatusAdapter extends ArrayAdapter<String> {
        private ArrayList<String> speakerNames;
        private int layoutResId;

        public SpeakerStatusAdapter (Context context, int layoutResId, ArrayList<String> items) {
            super(context, layoutResId, items);
            speakerNames = items;
            this.layoutResId = layoutResId;
        }

        @Override
        public boolean isEnabled(int position) {
            // causes the list item to NOT be selectable (no blue FLASH when clicked)
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            Logger.debug(logTag, logPrefix + "getView called... ");

            if (view == null) {
                view = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, null);
            }

            ImageView icon = (ImageView)view.findViewById(R.id.icon);
            try {
                // Position is used as the network index, so row order must match
                // getBroadcastingNetworks; a NullPointerException during the check leaves the icon
                // as it was.
                if (isSpeakerDetected(position)) {
                    icon.setImageResource(R.drawable.setup_list_icon_check_mark);
                } else {
                    icon.setImageResource(R.drawable.setup_list_icon_failed_error);
                }
            } catch (NullPointerException e) {
                //nothing
            }

            // set the list item title to be the speaker name
            TextView titleView = (TextView)view.findViewById(R.id.text1);
            TextView subtitleView = (TextView)view.findViewById(R.id.text2);
            // Rows show only the title; the subtitle view is hidden.
            subtitleView.setVisibility(View.GONE);

            titleView.setText(speakerNames.get(position));

            return view;
        }
    }

}
