/*
 * Shows the screen for when no devices were found during setup, naming the current network in its
 * message and wiring retry, next and troubleshoot actions. startSearch and startSearchWithHandler
 * show a shared progress dialog and run a task on a new thread. Two Handlers bring work back to
 * the main thread: ConnectionHandler runs checkSetupNetworks, which checks the network and router
 * and then opens a Wi-Fi setup screen chosen by band mode and router band. NavigationHandler runs
 * navigateAfterSearch, which picks a naming screen by comparing completed and total device counts.
 * Child screens report back through onActivityResult, where code 4001 is passed up and ends this
 * screen.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.device.info.FrequencyBand;
import com.solrovia.playfi.device.info.RouterInfo;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.device.info.SetupNetwork;
import com.solrovia.playfi.device.info.SetupState;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Setup screen shown when no PlayFi devices were found.
 */
public class SetupDevicesNotFoundActivity extends PlayFiAppCompatActivityWithOptions {

    /**
     * Every log line uses this shared tag, with logPrefix prepended so the messages show they came
     * from this screen.
     */
    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "SetupDevicesNotFoundActivity - ";
    /**
     * Holds a colour resource id, not a colour value; onCreate turns it into a colour with
     * getResources().getColor.
     */
    private int highlightColor;

    /**
     * Built on the first call to showWifiRequiredDialog and shown again on later calls.
     */
    private AlertDialog wifiAlertDialog;

    /**
     * Always this activity; the dialogs in checkSetupNetworks use it as their builder context
     * because an AlertDialog must be attached to an activity.
     */
    private Context context;

    private Button primaryButton;
    private Button secondaryButton;

    /**
     * Shared by startSearch and startSearchWithHandler. Whichever of them runs first creates the
     * dialog, so the key listener it sets stays for every later search.
     */
    ProgressDialog progressDialog;
    private TextView messageView;

    /**
     * Assigned from singletons in onCreate and null before it; the handlers and the search methods
     * rely on it being set.
     */
    SetupFacade setupFacade;
    private AppSession appSession;

    /**
     * Both handlers are created in onCreate on the main thread, so their handleMessage calls run
     * there and may touch views.
     */
    ConnectionHandler connectionHandler;
    NavigationHandler navigationHandler;

    /**
     * Checks if the Wifi is Ready or not.
     *
     * @return true if the Wifi is ready, false otherwise.
     */
    final boolean isWifiReady() {
        // Checks run in order: the controller must report devices, Wi-Fi must be connected or
        // connecting, and the facade must not report a wrong network. The first failing check
        // returns false.
        final ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(
                CONNECTIVITY_SERVICE);
        final NetworkInfo wifiInfo = connectionManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Both flags are read before the try block, so only the checks inside it fall under the
        // NullPointerException catch.
        final boolean isWifiConnected = wifiInfo.isConnected();
        final boolean isWifiConnectedOrConnecting = wifiInfo.isConnectedOrConnecting();

        try {
            if(!controllerSdk.hasDevices()){
                return false;
            }

            // Uses the non-short-circuit OR, so both flags are tested; a connection that is still
            // connecting is enough to pass.
            if (!(isWifiConnected | isWifiConnectedOrConnecting)) {
                return false;
            }

            if (setupFacade.isOnWrongNetwork()) {
                return false;
            }

            return true;
        } catch (NullPointerException npEx) {
            // A null reached inside the checks, such as an unset facade, makes the method report
            // Wi-Fi as ready.
            return true;
        }
    }

    private void resolveHighlightColor() {
        TypedValue outValue = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.highlight_text_color, outValue, true);
        // Keeps the resolved resource id that the attribute refers to; the colour itself is looked
        // up later.
        highlightColor = outValue.resourceId;
    }

    /**
     * Displays the dialog when search is in progress
     */
    final void startSearch() {
        // Make sure Dialog is instantiated
        if (progressDialog == null) {
            // Created only once; later searches show the same dialog instance again.
            progressDialog = new ProgressDialog(SetupDevicesNotFoundActivity.this);
            progressDialog.setTitle("");
            progressDialog.setMessage(getString(R.string.Search_For_Devices));
            progressDialog.setIndeterminate(true);
            // Not cancelable, so back presses reach only the key listener set below.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new DevicesNotFoundSearchKeyListener(this));
        }

        progressDialog.show();
        // The search runs off the main thread; the task gets this activity so it can report back
        // when done.
        new Thread(new DevicesNotFoundSearchTask(this)).start();
    }

    /**
     * Displays the dialog when WiFi in not connected
     */
    final void showWifiRequiredDialog() {
        if (wifiAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.warning_icon_yellow);
            builder.setTitle(R.string.Connect_To_Wifi);
            builder.setMessage(R.string.WiFi_must_be_enabled_and_connected_to_use);
            builder.setPositiveButton(R.string.WiFi_Settings, new DevicesNotFoundWifiListener(this));
            // A null listener makes Cancel only dismiss the dialog.
            builder.setNegativeButton(android.R.string.cancel, null);
            wifiAlertDialog = builder.create();
        }
        wifiAlertDialog.show();
    }

    /**
     * Count the number of completed devices
     *
     * @param wrappedArray list of networks
     * @return number of successfully setup devices
     */
    int countCompletedDevices(List<SetupNetwork> wrappedArray) {
        // Counts the entries whose state is COMPLETED; a null list gives 0. Example: three
        // networks, two of them COMPLETED, gives 2.
        int completedDevices = 0;
        if (wrappedArray != null) {
            for (int i = 0; i < wrappedArray.size(); i++) {
                if (wrappedArray.get(i).getSetupState() == SetupState.COMPLETED) {
                    completedDevices++;
                }
            }
        }
        return completedDevices;
    }

    /**
     * Compares completed broadcasting networks with the device groups from the facade. With 1
     * completed and 1 group it opens the choose-name screen; with 2 and 2 it opens the name-device
     * screen. With 3 completed and 2 groups it opens the some-detected screen. With 1 completed
     * and 2 groups it does nothing.
     */
    private void navigateAfterSearch() {
        // Check setup networks to see if we succeeded at configuring all possible devices
        final int completedDevices = countCompletedDevices(
                setupFacade.getBroadcastingNetworks());
        final List<DeviceGroup> wrappedDevices = setupFacade.getSolroviaDevices();
        final int totalDevices = wrappedDevices.size();

        // Covers zero groups or a count mismatch; only the inner case below starts another screen,
        // and this activity stays open.
        if ((totalDevices == 0) || (completedDevices != totalDevices)) {
            if (totalDevices > 0 && totalDevices < completedDevices) {
                Intent intent = new Intent(getApplicationContext(),
                        SetupSomeDetectedActivity.class);
                // FLAG_ACTIVITY_FORWARD_RESULT sends the new screen's result to this activity's
                // caller instead of to this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
            }
        } else if (totalDevices == 1) {
            // Take the first player id of the only device group
            List<String> currentPlayerGroup = wrappedDevices.get(0).getDeviceNames();
            // Stays empty when the only group has no names; the empty id is still passed as an
            // extra.
            String theIDOfTheDeviceToRename = "";
            if (currentPlayerGroup.size() > 0) {
                theIDOfTheDeviceToRename = currentPlayerGroup.get(0);
            }
            // Clears the in-setup flag before the naming screen opens.
            appSession.setInSetup(false);

            // Open SetupChooseNameActivity
            Intent intent = new Intent(getApplicationContext(), SetupChooseNameActivity.class);
            intent.putExtra("renameSpeakersFromVolumePage", false);
            intent.putExtra("theIDOfTheDeviceToRename", theIDOfTheDeviceToRename);
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            // Finishing here, after the result is forwarded, keeps back navigation from returning
            // to this screen.
            finish();
        } else {
            // Open SetupNameDeviceActivity
            Intent intent = new Intent(getApplicationContext(), SetupNameDeviceActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Both targets start with request code 0, so their results come back to onActivityResult.
     * Clearing the pending flag first makes the password screen show the router name and the
     * change-network button rather than the reduced layout.
     */
    private void openSetupForRouter(RouterInfo routerInfo) {
        if (routerInfo.isPasswordRequired()) {
            appSession.setWifiSetupPending(false);
            // password needed
            startActivityForResult(new Intent(getApplicationContext(),
                    SetupEnterPasswordActivity.class), 0);
        } else {
            // no password needed
            startActivityForResult(new Intent(getApplicationContext(),
                    SetupNoPasswordActivity.class), 0);
        }
    }

    /**
     * Only the 2.4 and 5 GHz bands open a screen; any other band does nothing.
     */
    private void openBandSetup(FrequencyBand frequencyBand) {
        // choose appropriate wifi setup screen
        switch (frequencyBand) {
            case GHZ_2_4:
                // 2.4
                startActivityForResult(new Intent(getApplicationContext(),
                        SetupSelect2_4GHzNetworkActivity.class), 0);
                break;
            case GHZ_5:
                // 5
                startActivityForResult(new Intent(getApplicationContext(),
                        SetupNo5GHzDetectedActivity.class), 0);
                break;
            default:
                break;
        }
    }

    /**
     * With no setup networks it shows a toast. Otherwise a wrong network, then a missing
     * connection, each show a blocking dialog and stop. When both pass, the band mode picks the
     * next screen; for example, SINGLE_BAND with a 5 GHz router opens the 2.4 GHz network
     * selection.
     */
    private void checkSetupNetworks() {
        List<SetupNetwork> setupNetworkList;
        setupNetworkList = setupFacade.getSetupNetworks();
        // The facade list is used without a null check.
        int numDevicesDetected = setupNetworkList.size();
        if (numDevicesDetected == 0) {
            Toast.makeText(getApplicationContext(), R.string.No_Devices_Detected,
                    Toast.LENGTH_SHORT)
                    .show();
        } else if (numDevicesDetected > 0) {
            List<RouterInfo> routerInfoList = setupFacade.getRouters();
            RouterInfo currentRouterInfo = appSession.findCurrentRouter(routerInfoList);
            // A router that cannot be found counts as not connected.
            boolean wifiEnabled =
                    (currentRouterInfo == null) ? false : currentRouterInfo.isCurrentlyConnected();
            // The wrong-network check comes before the connection check, and both return before
            // any band mode or router is stored.
            if (setupFacade.isOnWrongNetwork()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setMessage(getApplicationContext().getText(R.string.Connect_To_Proper_Wifi));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok,
                        new DevicesNotFoundWifiSettingsListener(this));
                builder.setNegativeButton(android.R.string.cancel,
                        new DevicesNotFoundCancelClickListener(this));
                // Not cancelable, so the user must choose Wi-Fi settings or cancel.
                builder.show();
                return;
            }
            // Wifi not enabled
            else if (!wifiEnabled) {
                Logger.debug("temp3", "Shared.mCurrentWifiInfo is null");
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setMessage(getApplicationContext().getText(R.string.Connect_To_Wifi));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok,
                        new DevicesNotFoundWifiSettingsDialogListener(this));
                builder.setNegativeButton(android.R.string.cancel,
                        new DevicesNotFoundDismissListener(this));
                builder.show();
                return;
            }
            //Wifi connected and proper network connected
            // find which bands are needed and already present
            List<SetupNetwork> setupNetworks = setupFacade.getSetupNetworks();
            AppSession.BandMode currentMode = appSession.computeBandMode(setupNetworks);
            // The router is stored for every mode, UNKNOWN included, before the switch opens a
            // screen.
            appSession.setCurrentRouter(currentRouterInfo);

            switch (currentMode) {
                case SINGLE_BAND:
                    // set mode to single
                    appSession.setBandMode(currentMode);
                    // currentRouterInfo cannot be null here, because wifiEnabled is true only for
                    // a non-null router.
                    if (currentRouterInfo.getFrequencyBand() == FrequencyBand.GHZ_2_4) {
                        // if router is 2.4, go to set up for 2.4
                        openSetupForRouter(currentRouterInfo);
                    } else if (currentRouterInfo.getFrequencyBand() == FrequencyBand.GHZ_5) {
                        // if router is 5, go to 2.4 select activity
                        openBandSetup(FrequencyBand.GHZ_2_4);
                    }
                    break;
                // In dual-band mode either router band goes straight to the router setup screen.
                case DUAL_BAND:
                    // set mode to dual
                    appSession.setBandMode(currentMode);
                    if (currentRouterInfo.getFrequencyBand() == FrequencyBand.GHZ_2_4) {
                        openSetupForRouter(currentRouterInfo);
                    } else if (currentRouterInfo.getFrequencyBand() == FrequencyBand.GHZ_5) {
                        openSetupForRouter(currentRouterInfo);
                    }
                    break;
                case MIXED_BAND:
                    // set mode to mixed
                    appSession.setBandMode(currentMode);
                    if (currentRouterInfo.getFrequencyBand() == FrequencyBand.GHZ_2_4) {
                        // if router is 2.4, go to set up for 2.4
                        openSetupForRouter(currentRouterInfo);
                    } else if (currentRouterInfo.getFrequencyBand() == FrequencyBand.GHZ_5) {
                        // if router is 5, go to 2.4 select activity
                        openBandSetup(FrequencyBand.GHZ_2_4);
                    }
                    break;
                // No usable band: the mode is stored and only a toast is shown, so the user stays
                // on this screen.
                case UNKNOWN:
                    Logger.debug(logTag, logPrefix + "NO devices selected for setup!");
                    appSession.setBandMode(currentMode);
                    Toast.makeText(getApplicationContext(), R.string.No_Devices_Detected,
                            Toast.LENGTH_SHORT)
                            .show();
                    break;
                // Reached for any mode not handled above; it logs and returns without storing a
                // mode.
                default:
                    Logger.error(logTag, logPrefix + "SWITCH WENT TO DEFAULT???!!");
                    return;
            }
        }
    }

    private void configureActionBar() {
        // Shows the up arrow with the title and hides the home icon.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * Receive the result from any activity launched from here for result. When a child activity
     * reports that setup is complete, this activity is finished as well.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you
     *                    to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(logTag, logPrefix + "onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Setting 4001 as this screen's own result before finishing passes the code to the
        // previous screen, so each screen in the chain closes in turn.
        if (resultCode == 4001) {
            setResult(4001);
            finish();
        }
    }

    /**
     * Method is called when the user presses the hardware back button.
     */
    @Override
    public void onBackPressed() {
        // Back does not leave at once; the dialog offers Home (negative slot) or Cancel, and
        // Cancel only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.warning_icon_blue);
        builder.setTitle(R.string.Stop_PlayFi_Setup);
        builder.setOnKeyListener(new DevicesNotFoundKeyListener(this));
        builder.setNegativeButton(R.string.Home,
                new DevicesNotFoundResetClickListener(this));
        builder.setPositiveButton(android.R.string.cancel, null);
        builder.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only calls the superclass; the screen is not recreated here, and no state is changed.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Logger.debug(logTag, logPrefix + "onCreate()");
        // A NullPointerException from the superclass is logged and ignored, so the layout setup
        // still runs.
        try {
            super.onCreate(savedInstanceState);
        } catch (NullPointerException npe) {
            Logger.error(logTag, logPrefix + npe.getMessage());
        }

        // Stops before touching the layout when the activity is already finishing.
        if (isFinishing()) {
            Logger.debug(logTag, "Abort onCreate as Activity is about to be finished");
            return;
        }
        setContentView(R.layout.setup_activity_devices_not_found);

        setupToolbar();
        configureActionBar();
        resolveHighlightColor();

        // The singletons are fetched before the handlers exist, so handled messages always find
        // them set.
        appSession = AppSession.getInstance();
        setupFacade = SetupFacade.getInstance();
        context = this;
        connectionHandler = new ConnectionHandler(this);
        navigationHandler = new NavigationHandler(this);

        // Falls back to "AP". When a data source is set, element 1 of the pending pair is cast to
        // String. Otherwise the current router's SSID is used if a router is stored.
        String routerString = "AP";
        if (appSession.isDataSourceSet()) {
            routerString = (String) appSession.getPendingPair()
                    .get(1);
        } else {
            RouterInfo routerInfo = appSession.getCurrentRouter();
            if(routerInfo != null) {
                routerString = routerInfo.getSsid();
            }
        }
        // Set message text
        messageView = (TextView) findViewById(R.id.text1);
        // Newlines become <br /> because Html.fromHtml collapses raw line breaks.
        String message = (getString(R.string.Devices_Not_Found_Verbose)).replace("\n", "<br />");
        // The router name is wrapped in a font tag whose colour attribute is the colour int joined
        // into the string.
        message = String.format(message, "<font color=\"" + getResources().getColor(highlightColor) + "\">" + routerString + "</font>");
        messageView.setText(Html.fromHtml(message));
        // Set up Primary button (TRY AGAIN)
        primaryButton = (Button) findViewById(R.id.button1);
        // Each click listener gets this activity so it can call back into the search and
        // navigation methods.
        primaryButton.setOnClickListener(new DevicesNotFoundRetryClickListener(this));
        // Set up Secondary button (NEXT)
        secondaryButton = (Button) findViewById(R.id.button2);
        secondaryButton.setOnClickListener(new DevicesNotFoundNextClickListener(this));
    }

    /**
     * Handle troubleshoot button click.
     *
     * @param view troubleshoot button
     */
    @SuppressWarnings("UnusedParameters")
    public void troubleshootButtonClicked(View view) {
        // Opens the troubleshooting page through AppSession.openUrl.
        AppSession.openUrl(this, Uri.parse("https://www.vendor.example/support/trouble_shooting_3.html"));
    }

    /**
     * {@link Handler} that checks the setup networks when a message arrives.
     */
    static class ConnectionHandler extends Handler {

        /**
         * A weak reference keeps queued messages from holding a destroyed activity; once it is
         * collected, messages are dropped.
         */
        private final WeakReference<SetupDevicesNotFoundActivity> activityRef;

        private ConnectionHandler(SetupDevicesNotFoundActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetupDevicesNotFoundActivity activity = activityRef.get();
            if (activity != null) {
                // Ignores the message contents; any message starts the network check.
                activity.checkSetupNetworks();
            }
        }
    }

    /**
     * {@link Handler} for navigation after search is complete
     */
    static class NavigationHandler extends Handler {

        private final WeakReference<SetupDevicesNotFoundActivity> activityRef;

        private NavigationHandler(SetupDevicesNotFoundActivity Activity) {
            activityRef = new WeakReference<>(Activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetupDevicesNotFoundActivity activity = activityRef.get();
            if (activity != null) {
                // Any message starts post-search navigation if the activity still exists.
                activity.navigateAfterSearch();
            }
        }
    }

    /**
     * Works like startSearch, but the poll task gets the caller's handler so it can post its
     * result to it. If startSearch created the dialog first, its key listener is kept instead of
     * the one set here.
     */
    void startSearchWithHandler(Handler handler) {
        // Make sure Dialog is instantiated
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(SetupDevicesNotFoundActivity.this);
            progressDialog.setTitle("");
            progressDialog.setMessage(getString(R.string.Search_For_Devices));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new DevicesNotFoundWifiKeyListener(this));
        }

        progressDialog.show();
        new Thread(new DevicesNotFoundPollTask(this, handler)).start();
    }
}
