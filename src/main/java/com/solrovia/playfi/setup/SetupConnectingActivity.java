/*
 * Runs the setup step in which the selected devices are sent network credentials and then watched
 * until each one finishes. onCreate counts the selected devices and submits either the pending
 * credential pair or the router password through the setup facade. On success it builds one label
 * per device and starts a background PollThread, which re-reads the broadcasting networks once a
 * second and posts a message to a main-looper handler. The list adapter reads the shared volatile
 * deviceStates to draw each row's state, and navigateToNextScreen picks the next screen by
 * comparing connectedCount with targetCount.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources.Theme;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.device.info.SetupNetwork;
import com.solrovia.playfi.device.info.SetupState;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the progress of each device while it connects to the chosen network.
 */
public class SetupConnectingActivity extends PlayFiAppCompatActivityWithOptions {

    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "SpeakerConnectingActivity - ";
    /**
     * Bound to the main looper, so messages that PollThread sends from its own thread are handled
     * on the UI thread.
     */
    private final Handler uiHandler = new SetupConnectingHandler(this, Looper.getMainLooper());

    /**
     * One label per selected device, in the same order as deviceStates; it is the adapter's
     * backing list and is filled only when setup starts.
     */
    private ArrayList<String> statusLabels;
    private StatusAdapter statusAdapter;
    SetupFacade setupManager;
    /**
     * Volatile because PollThread replaces this list every second while the adapter reads it on
     * the main thread; each read sees the latest reference.
     */
    volatile List<SetupNetwork> deviceStates;
    List<DeviceGroup> devices;
    /**
     * Number of selected devices, fixed in onCreate; it bounds the label loop and is the finished
     * count PollThread waits for.
     */
    private int deviceCount;
    /**
     * connectedCount and targetCount are compared in navigateToNextScreen to choose which screen
     * comes next.
     */
    int connectedCount;
    int targetCount;
    private AppSession appSession;
    /**
     * Holds a resource id, not a color value; onCreate turns it into a color with
     * ContextCompat.getColor.
     */
    private int highlightColorResId;
    /**
     * Set true by PollThread once the finished count reaches deviceCount.
     */
    boolean allDevicesDone;
    private PollThread pollThread;

    private void loadHighlightColor() {
        TypedValue typedValue = new TypedValue();
        Theme theme = this.getTheme();
        // Passing true resolves references, so resourceId names the final resource behind the
        // theme attribute.
        theme.resolveAttribute(R.attr.highlight_text_color, typedValue, true);
        highlightColorResId =typedValue.resourceId;
    }


    /**
     * Start searching for PlayFi devices to set up on a background thread.
     */
    final void searchForSetupSpeakers() {

        // Showing a dialog on a window that is going away is avoided by returning early.
        if (isFinishing()) {
            Logger.warn(logTag,  logPrefix + "Activity isFinishing() - return from searchForSetupSpeakers()");
            return;
        }

        final ProgressDialog dialog;
        //noinspection deprecation
        dialog = ProgressDialog.show(this, "",
                getString(R.string.Search_For_Devices) + ". " + getString(R.string.This_may_take_up_to_a_minute), true, false);
        SetupConnectingSearchRunnable runnable = new SetupConnectingSearchRunnable(this, dialog);
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Update the status list on the screen.
     */
    final void refreshStatusList() {
        // The adapter stays null when setup did not start, since bindStatusAdapter then never
        // runs.
        if (statusAdapter != null) {
            statusAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Move on to the next screen.
     */
    final void navigateToNextScreen() {
        // Example: with targetCount 3, a connectedCount of 0 opens the not-found screen, 3 opens
        // naming and 2 opens the partial screen; when connectedCount exceeds targetCount no branch
        // matches and the activity stays.
        if (connectedCount == 0) {
            // No devices connected
            Intent deviceNotFound = new Intent(getApplicationContext(), SetupDevicesNotFoundActivity.class);
            // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to the new screen,
            // so its result reaches whoever started this one after this one finishes.
            deviceNotFound.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(deviceNotFound);
            finish();
        } else if (connectedCount == targetCount) {
            // All devices connected; a single device is named on its own screen
            if (connectedCount == 1) {
                // Marks the session as in setup before the single-device naming screen opens.
                appSession.setInSetup(true);
                Intent chooseNameIntent = new Intent (getApplicationContext(), SetupChooseNameActivity.class);
                chooseNameIntent.putExtra("renameSpeakersFromVolumePage", false);
                // When devices is null or empty, no device ID extra is added.
                if (devices!=null && devices.size()>0){
                    List<String> names = devices.get(0).getDeviceNames();
                    // The first device name of the first group serves as the ID to rename, or an
                    // empty string when the group has no names.
                    chooseNameIntent.putExtra("theIDOfTheDeviceToRename", names.size()>0?names.get(0):"");
                }
                chooseNameIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(chooseNameIntent);
                finish();
            } else {
                Intent nameIntent = new Intent(getApplicationContext(), SetupNameDeviceActivity.class);
                nameIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(nameIntent);
                finish();
            }
        } else if (connectedCount < targetCount) {
            // Only some of the devices connected.
            Intent someDetected = new Intent(getApplicationContext(), SetupSomeDetectedActivity.class);
            someDetected.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(someDetected);
            finish();
        }
    }

    /**
     * Set the adapted for populating list items.
     */
    private void bindStatusAdapter() {
        // Created once and reused; later calls only attach the same adapter to the list view
        // again.
        if (statusAdapter == null) {
            statusAdapter = new StatusAdapter(this, R.layout.setup_list_item_status, statusLabels);
        }
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(statusAdapter);
    }

    /**
     * Configure the action bar to enable the back button functionality.
     */
    private void configureActionBar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(logTag, logPrefix + "onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Result 4001 is passed back up and this activity finishes, so a chain of setup screens
        // closes in turn.
        if (resultCode == 4001) {
            setResult(4001);
            finish();
        }
    }

    /**
     * Shows a dialog asking whether to stop the setup when back is pressed.
     */
    @Override
    public void onBackPressed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.warning_icon_blue);
        builder.setTitle(R.string.Stop_PlayFi_Setup);
        // The key listener handles keys while the dialog is open, Home runs the reset listener,
        // and cancel has no listener, so it only closes the dialog.
        builder.setOnKeyListener(new SetupConnectingKeyListener(this));
        builder.setNegativeButton(R.string.Home, new SetupConnectingResetListener(this));
        builder.setPositiveButton(android.R.string.cancel, null);
        builder.show();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Logger.debug(logTag, logPrefix + "onCreate()");

        // A NullPointerException from super.onCreate or setContentView is logged and setup carries
        // on.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.setup_activity_connecting_device);
        } catch (NullPointerException e) {
            Logger.error(logTag, logPrefix + e.getMessage());
        }

        setupToolbar();
        configureActionBar();
        loadHighlightColor();
        appSession = AppSession.getInstance();
        setupManager = SetupFacade.getInstance();
        // Counts the entries marked selected in the setup networks, not those already connected.
        deviceCount = countConnected(setupManager.getSetupNetworks());

        String mediaName;
        // With a data source set, the pending pair's index 1 holds the network name shown here;
        // index 0 is the first argument to submitCredentials.
        if (appSession.isDataSourceSet()){
            mediaName = (String)appSession.getPendingPair().get(1);
        } else {
            mediaName = appSession.getCurrentRouter().getSsid();
        }
        TextView header = (TextView) findViewById(R.id.text1);
        // One device gets the singular wording and more than one the plural; the name is escaped
        // so characters like < stay text inside the font tag.
        if (deviceCount == 1) {
            //noinspection deprecation
            header.setText(Html.fromHtml(getString(R.string.The_PlayFi_device_is_now_attempting_to_connect_to, "<font color=\"" + ContextCompat.getColor(this, highlightColorResId) + "\">" + Html.escapeHtml(mediaName) + "</font>")));
        } else {
            //noinspection deprecation
            header.setText(Html.fromHtml(getString(R.string.Each_device_is_now_attempting_to_connect_to,"<font color=\"" + ContextCompat.getColor(this, highlightColorResId) + "\">" + Html.escapeHtml(mediaName) + "</font>")));
        }

        statusLabels = new ArrayList<>();

        // Start the connection process.
        boolean setupCompleted;
        if (appSession.isDataSourceSet()){
            setupCompleted = (setupManager.submitCredentials((String)appSession.getPendingPair().get(0),(String)appSession.getPendingPair().get(1),appSession.getCurrentMediaName()));
        } else {
            setupCompleted = (setupManager.submitRouterPassword(appSession.getCurrentRouter(), appSession.getCurrentMediaName()));
        }
        // When submission fails, a toast is shown and the activity finishes without binding the
        // list or starting polling.
        if (setupCompleted) {

            // make the list of devices.
            deviceStates = setupManager.getBroadcastingNetworks();
            if(deviceCount > 1) {
                for (int i = 0; i < deviceCount; i++) {
                    // Example: three devices all named Speaker become Speaker (1), Speaker (2) and
                    // Speaker (3), so rows with the same name can be told apart.
                    statusLabels.add(deviceStates.get(i).getName() + " (" + (i + 1) + ")");
                }
            }
            else if(deviceCount == 1) {
                statusLabels.add(deviceStates.get(0).getName());
            }
            bindStatusAdapter();

            // Poll the setup progress on a background thread.
            pollThread = new PollThread(uiHandler);
            pollThread.start();
        } else {
            Logger.error(logTag, logPrefix +"ERROR! Setup did not start correctly");
            Logger.warn(logTag, logPrefix +"ERROR! Setup did not start correctly");
            Logger.info(logTag, logPrefix +"ERROR! Setup did not start correctly");

            // Two strings joined with a comma form one long toast.
            String text = getResources().getString(R.string.Device_Lost) + ", " + getResources().getString(R.string.Rescan);
            Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
            toast.show();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug(logTag, logPrefix + "onDestroy()");
        super.onDestroy();
        // pollThread is null when setup did not start; stopPolling only clears a flag, so the
        // thread ends after its current sleep and may send one more message.
        if (pollThread != null){
            pollThread.stopPolling();
        }
    }

    @Override
    protected void onResume() {
        Logger.debug(logTag, logPrefix + "onResume() called");
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Counts selected entries, whatever their setup state.
     */
    private int countConnected(final List<SetupNetwork> aDeviceList){
        int listCount = 0;
        for (int i=0; i < aDeviceList.size(); i++){
            if (aDeviceList.get(i).isSelected()){
                listCount++;
            }
        }
        return listCount;
    }
    /**
     * Counts entries in a final state, COMPLETED or FAILURE; PollThread compares this with
     * deviceCount to detect the end.
     */
    int countFinished(final List<SetupNetwork> aDeviceList){
        int listCount = 0;
        for (int i=0; i < aDeviceList.size(); i++){
            if (aDeviceList.get(i).getSetupState() == SetupState.COMPLETED || aDeviceList.get(i).getSetupState() == SetupState.FAILURE){
                listCount++;
            }
        }
        return listCount;
    }
    /**
     * Counts successes only, unlike countFinished, which also counts failures.
     */
    private int countCompleted(final List<SetupNetwork> aDeviceList){
        int listCount = 0;
        for (int i=0; i < aDeviceList.size(); i++){
            if (aDeviceList.get(i).getSetupState() == SetupState.COMPLETED){
                listCount++;
            }
        }
        return listCount;
    }

    private class PollThread extends Thread {
        Handler handler;
        /**
         * 1 means keep polling and 0 means stop; volatile so a stopPolling call from the main
         * thread is seen by the loop.
         */
        volatile int runState = 1;

        PollThread(final Handler handler) {
            this.handler = handler;
        }

        public void stopPolling(){
            runState = 0;
        }

        @Override
        public void run() {
            // Reset at the start of each run, so a new thread begins with devices not done.
            allDevicesDone = false;
            while (runState==1) {
                try {
                    // Sets the one-second poll interval; an interrupt is only logged and the loop
                    // goes on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Logger.error(logTag, logPrefix + "InterruptedException when trying to Thread.sleep.");
                }
                deviceStates = setupManager.getBroadcastingNetworks();
                // Example: with deviceCount 2 and states COMPLETED and FAILURE the count is 2, so
                // polling stops, yet this pass still sends its message because runState is checked
                // only at the loop top.
                if (countFinished(deviceStates)==deviceCount){
                    allDevicesDone = true;
                    stopPolling();
                }
                // An empty message is sent on every pass; its arrival alone is what the handler
                // acts on.
                Message m = handler.obtainMessage();
                handler.sendMessage(m);
            }
        }
    }

    private class StatusAdapter extends ArrayAdapter<String> {
        StatusAdapter(final Context context, final int textViewResourceId, final ArrayList<String> items) {
            super(context, textViewResourceId, items);
            // Keeps its own reference to the same list passed to super, so getView reads the live
            // labels.
            this.statusLabels = items;
            this.layoutResId = textViewResourceId;
        }

        private ArrayList<String> statusLabels;
        private int layoutResId;
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            // A new row is inflated on every call and convertView is not used.
            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(layoutResId, null);
            TextView topText = (TextView) v.findViewById(R.id.text1);
            topText.setText(statusLabels.get(position));

            TextView bottomText = (TextView) v.findViewById(R.id.text2);
            ImageView topRight = (ImageView) v.findViewById(R.id.image1);
            ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress1);

            String statusText = "";
            // Labels hold deviceCount entries, so every shown position is at most deviceCount.
            if ((position) <= deviceCount){
                progressBar.setVisibility(View.VISIBLE);
                // A local copy of the volatile reference makes the size check and get use the same
                // list even if PollThread swaps it.
                List<SetupNetwork> states = SetupConnectingActivity.this.deviceStates;
                // Positions past the end of the current list keep the row's default look.
                if (position<states.size()){
                    // The switch has no default, so any other state leaves the row as inflated.
                    switch (states.get(position).getSetupState()){
                        // A device still waiting shows empty, grayed status text.
                        case WAITING_TO_CONNECT:
                            bottomText.setTextColor(ContextCompat.getColor(SetupConnectingActivity.this, R.color.generic_textview_list_item_primary_grayed_color));
                            bottomText.setText(statusText);
                            break;
                        case CONNECTING_TO_DEVICE:
                            statusText = getString(R.string.Connecting_to_Device);
                            bottomText.setTextColor(ContextCompat.getColor(SetupConnectingActivity.this, R.color.setup_progress_color));
                            bottomText.setText(statusText);
                            break;
                        case CONNECTED_TO_DEVICE:
                            statusText = getString(R.string.Connected_to_Device);
                            bottomText.setTextColor(ContextCompat.getColor(SetupConnectingActivity.this, R.color.setup_progress_color));
                            bottomText.setText(statusText);
                            break;
                        case SENDING_WIFI_DATA:
                            statusText = getString(R.string.Sending_Password);
                            bottomText.setTextColor(ContextCompat.getColor(SetupConnectingActivity.this, R.color.setup_progress_color));
                            bottomText.setText(statusText);
                            break;
                        case COMPLETED:
                            statusText = getString(R.string.Completed_Setup);
                            bottomText.setTextColor(ContextCompat.getColor(SetupConnectingActivity.this, R.color.generic_textview_list_item_primary_color));
                            bottomText.setText(statusText);
                            topRight.setImageResource(R.drawable.setup_list_icon_check_mark);
                            topRight.setVisibility(View.VISIBLE);
                            // 4 is View.INVISIBLE, which hides the spinner but keeps its space so
                            // the row layout does not shift.
                            progressBar.setVisibility(4);
                            break;
                        case FAILURE:
                            statusText = getString(R.string.Failed_To_Setup);
                            bottomText.setTextColor(ContextCompat.getColor(SetupConnectingActivity.this, R.color.setup_failure_color));
                            bottomText.setText(statusText);
                            topRight.setImageResource(R.drawable.setup_list_icon_failed_error);
                            topRight.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(4);
                            break;
                    }
                }
            } else {
                progressBar.setVisibility(4);
            }

            return v;
        }
    }
}
