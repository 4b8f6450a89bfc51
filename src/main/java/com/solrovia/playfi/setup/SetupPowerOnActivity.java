package com.solrovia.playfi.setup;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.TuneInContentType;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;

import java.lang.ref.WeakReference;

/**
 * This activity prompts the user to turn power on their data source they are attempting to set up.
 * It will scan for devices and handle transitioning to the appropriate setup screen.
 *
 */
public class SetupPowerOnActivity extends PlayFiAppCompatActivityWithOptions {

    //Common logging variables
    private final String packageName = "com.solrovia.playfi";
    /**
     * Prefix for every log line from this screen, placed after the shared package name.
     */
    private final String logPrefix = "SetupPowerOnActivity - ";

    /**
     * Set in onCreate from SetupFacade.getInstance() and used to start, restart and read the setup
     * search.
     */
    SetupFacade deviceManager;

    /**
     * Built on the first search and reused on later retries. It is dismissed and cleared only in
     * onDestroy.
     */
    ProgressDialog progressDialog;

    private RuntimePermissionsHelper permissionHelper;

    /**
     * This method kicks off a search for any available devices to set up.
     */
    final void startDeviceSearch() {
        // Verify that location permission has been granted
        if (!this.getPermissionHelper().checkPermission(R.string.Runtime_Permission_Setup_Requirement)) {
            // When the permission check fails, no search, dialog or polling thread is started.
            return;
        }

        // Verify that the location is not turned off
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AppSession.getInstance().isLocationEnabled()) {
            // The location check runs only on API 23 (M) and above. Older releases go straight to
            // the search.
            Logger.info(packageName, logPrefix + "!isLocationEnabled()");

            // Display the dialog
            showLocationRequiredDialog();
            // Without location the search is not started. The dialog offers Enable
            // (PowerOnRetryListener) or cancel (PowerOnDismissListener).
            return;
        }
        // Setup is started on every call, including retries, while the dialog below is built only
        // once.
        deviceManager.startSetup();
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("");
            progressDialog.setMessage(getString(R.string.Search_For_Devices));
            progressDialog.setIndeterminate(true);
            // Back and outside touches cannot close it, so it stays up until onDestroy. Key
            // presses go to PowerOnKeyListener.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new PowerOnKeyListener(this));
        }

        //Show progress dialog. Polling for devices will start after dialog is shown.
        progressDialog.show();
        //Start polling for known devices
        new Thread(new DevicePollingTask(this)).start();

    }

    /**
     * Shown when location is off and the device search cannot run.
     */
    private void showLocationRequiredDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.Location);
        builder.setMessage(R.string.Runtime_Permission_Setup_Requirement);
        builder.setCancelable(false);
        builder.setOnKeyListener(new PowerOnSearchKeyListener(this));
        builder.setPositiveButton(R.string.Enable, new PowerOnRetryListener(this));
        builder.setNegativeButton(android.R.string.cancel, new PowerOnDismissListener(this));
        builder.show();
    }

    /**
     * This method takes the information returned from a devices search and transitions to the
     * correct setup screen.
     */
    private void onDevicesFound() {
        // Runs on the UI thread through PowerOnHandler. No networks goes to the nothing-found
        // screen and closes this one. One or more stop any playing zones and open a detected
        // screen for result, keeping this activity on the stack.
        int numberOfDevices = deviceManager.getSetupNetworks().size();

        //No devices found - go to Nothing found activity
        if (numberOfDevices == 0) {
            Intent newActivity = new Intent(getApplicationContext(), SetupNothingFoundToSetupActivity.class);
            // This activity finishes right away, so FORWARD_RESULT sends the next screen's result
            // to this activity's caller.
            newActivity.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(newActivity);
            finish();

            //One device found
        } else if (numberOfDevices == 1) {
            //ProgressDialog is cleaned up in onDestroy()

            // stop playback of all zones.
            for (int i=0; i < 7; i++){
                // Zone indexes 0 to 6 are checked. Each playing zone gets the dispatched command
                // and a pause, then is marked stopped.
                ZoneId id = AppSession.getInstance().getZoneByIndex(i);

                if(TuneInContentType.isPlaying(id)) {
                    Logger.error(this.packageName, this.logPrefix+"SetupPowerOnActivity - numberOfDevices = "+numberOfDevices+", calling PlayerSDK.stop()");
                    PlayerManager.getInstance().dispatchCommand(391808, new Object[]{"YOUR_AUTOCONTROL_KEY", id});
                    PlayerManager.getInstance().pause(id);
                    controllerSdk.muteZone(id);
                }
            }

            // Runs only after every zone has been checked and stopped.
            controllerSdk.startSearchingForDevices();

            Intent newActivity = new Intent(getApplicationContext(), SetupOneDeviceDetectedActivity.class);
            // Started for result so that onActivityResult can see 4001 and close this screen as
            // well.
            startActivityForResult(newActivity, 0);

            //More than 1 device found
        } else if (numberOfDevices > 1){
            //ProgressDialog is cleaned up in onDestroy()

            // stop playback of all zones.
            for (int i=0; i < 7; i++){
                // Same zone stop as the single-device branch, for indexes 0 to 6.
                ZoneId id = AppSession.getInstance().getZoneByIndex(i);

                if(TuneInContentType.isPlaying(id)) {
                    Logger.error(this.packageName, this.logPrefix+"SetupPowerOnActivity - numberOfDevices = "+numberOfDevices+", calling PlayerSDK.stop()");
                    PlayerManager.getInstance().dispatchCommand(391808, new Object[]{"YOUR_AUTOCONTROL_KEY", id});
                    PlayerManager.getInstance().pause(id);
                    controllerSdk.muteZone(id);
                }
            }

            controllerSdk.startSearchingForDevices();

            // The progress dialog is still showing here; onDestroy dismisses it.
            Intent newActivity = new Intent(getApplicationContext(), SetupMultipleDevicesDetectedActivity.class);
            startActivityForResult(newActivity, 0);
        }
    }

    private void setupActionBar() {
        // All three settings are skipped when no action bar is attached.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(packageName, logPrefix + "onActivityResult called " + resultCode);
        //Always call parent method
        super.onActivityResult(requestCode, resultCode, data);

        // Result 4001 is copied to this activity's own result before it closes, so the code passes
        // back through each setup screen.
        if (resultCode == 4001) {
            setResult(4001);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back restarts setup and returns to the main menu instead of the previous screen.
        deviceManager.restartSetup();
        goToMainMenu();
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(packageName, logPrefix + "onCreate()");

        // A NullPointerException from the parent onCreate is logged and swallowed, so the layout
        // below is still set.
        try {
            //Always call parent method
            super.onCreate(savedInstanceState);
        } catch (NullPointerException e) {
            Logger.error(packageName, logPrefix + e.getMessage());
        }
        
        setContentView(R.layout.setup_activity_power_on);

        setupToolbar();
        setupActionBar();

        //Get instance of SetupFacade
        deviceManager = SetupFacade.getInstance();

        //Setup handler
        handler5 = new PowerOnHandler(this);

        //Initialize dialog box
        progressDialog = null;

        //Setup button
        Button nextButton = (Button) findViewById(R.id.button1);
        if (nextButton != null) {
            // The button is optional in the layout. Taps go to PowerOnRetryClickListener.
            nextButton.setOnClickListener(new PowerOnRetryClickListener(this));
        }

        // Brand-specific setup instructions and links
        if(BrandDefaults.DEFAULT_BRAND == Brand.DISH ||
                BrandDefaults.DEFAULT_BRAND == Brand.DTS ||
                BrandDefaults.DEFAULT_BRAND == Brand.PHILIPS ||
                BrandDefaults.DEFAULT_BRAND == Brand.POLK_OMNI){
            // The instruction container and links are touched only for these four brands.
            findViewById(R.id.instruction_container).setVisibility(View.VISIBLE);

            //Setup the first link
            TextView appLink = (TextView) findViewById(R.id.dish_link);
            if(appLink != null) {
                appLink.setMovementMethod(LinkMovementMethod.getInstance());
                appLink.setVisibility(View.VISIBLE);

                SpannableString spannableString = new SpannableString(appLink.getText());
                ClickableSpan clickableSpan = new PowerOnLinkSpanEnabled(this);

                // The span covers the whole text, so a tap anywhere on the view triggers it.
                spannableString.setSpan(clickableSpan, 0, appLink.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                appLink.setText(spannableString);
                appLink.setMovementMethod(LinkMovementMethod.getInstance());
            }

            //Setup the TV link
            TextView tvLink = (TextView) findViewById(R.id.philips_tv);
            if(tvLink != null) {
                tvLink.setMovementMethod(LinkMovementMethod.getInstance());
                tvLink.setVisibility(View.VISIBLE);

                SpannableString spannableString = new SpannableString(tvLink.getText());
                ClickableSpan clickableSpan = new PowerOnLinkSpanDisabled(this);

                // Also covers the full text, using PowerOnLinkSpanDisabled instead of the enabled
                // span.
                spannableString.setSpan(clickableSpan, 0, tvLink.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvLink.setText(spannableString);
                tvLink.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        // Initialize the permission helper with the location permission
        PowerOnPermissionCallback callback = new PowerOnPermissionCallback(this);
        // Fine location is required before the device search can start. Permission results go to
        // PowerOnPermissionCallback.
        permissionHelper = new RuntimePermissionsHelper(this, Manifest.permission.ACCESS_FINE_LOCATION,
                callback, true, "com.solrovia.playfi.setup.SetupPowerOnActivity");

        if (savedInstanceState != null) {
            // Restores the helper state written in onSaveInstanceState after the activity is
            // recreated.
            permissionHelper.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (progressDialog != null) {
            // Dismissed here so the dialog does not outlive the window it was shown in.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results are forwarded so the helper can act on its own permission request.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the permission helper's instance state so that it can be properly restored
        permissionHelper.saveState(outState);

        // Helper state goes into the same bundle that onCreate hands back to restoreState.
        super.onSaveInstanceState(outState);
    }

    protected RuntimePermissionsHelper getPermissionHelper() {
        return permissionHelper;
    }

    /**
     * Handler that manages proper data source setup flow
     */
    static class PowerOnHandler extends Handler {

        /**
         * A weak reference lets a queued message outlive the activity without keeping it alive.
         * Messages arriving after it is collected are dropped.
         */
        private final WeakReference<SetupPowerOnActivity> activityRef;

        private PowerOnHandler(SetupPowerOnActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetupPowerOnActivity activity = activityRef.get();
            if (activity != null) {
                // Any message triggers the transition, and the message contents are ignored.
                activity.onDevicesFound();
            }
        }
    }

    /**
     * This method launches {@link com.solrovia.playfi.setup.SetupPromptActivity} to continue the set up flow.
     *
     * @param showBrandSetup A boolean indicating whether or not to show the brand-specific setup option
     */
    void launchSetupPrompt(boolean showBrandSetup) {
        // Setup the intent for the next part of the setup flow
        Bundle args = new Bundle();
        // SetupPromptActivity reads this same key, falling back to false when it is absent.
        args.putBoolean("com.solrovia.playfi.speaker.ui.startup.show_dish_setup", showBrandSetup);
        TransitionUtils.startActivityWithTransition(this, SetupPromptActivity.class,
                TransitionUtils.TransitionType.ZOOM_IN, args);
    }

    //Handler that processes device search results
    PowerOnHandler handler5;
}
