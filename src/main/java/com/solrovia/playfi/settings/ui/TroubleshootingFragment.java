/*
 * Shows a troubleshooting settings list with two entries, FAQ and Reboot All, and runs the reboot
 * on a background loader. Tapping FAQ sends a local broadcast. Tapping Reboot All starts loader
 * 1001, whose creation shows a progress dialog that the user cannot cancel, and
 * RebootLoader.loadInBackground returns a status code. onLoadFinished closes the dialog, destroys
 * the loader and turns the code into a toast or an exit broadcast. The loaderInitialized flag and
 * the dialog's showing state are saved and restored, so after recreation the fragment reattaches
 * to the running loader and shows the dialog again.
 */
package com.solrovia.playfi.settings.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceType2;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.webserver.WebServerFacade;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.util.ArrayList;
import java.util.List;

public class TroubleshootingFragment extends ThemedActionBarFragment implements LoaderManager.LoaderCallbacks<Integer> {

    /**
     * Sends the FAQ and exit broadcasts; it is set in onAttach, so it is null before the fragment
     * is attached.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * The current please-wait dialog, or null when none is shown; showProgressDialog and
     * dismissProgressDialog keep at most one alive.
     */
    private ProgressDialog progressDialog;


    /**
     * True from the Reboot All tap until onLoadFinished; it is saved so that restoreResults knows
     * to reattach to loader 1001.
     */
    private boolean loaderInitialized;

    /**
     * Restarts the main zone devices in the background. Returns 0 when the devices were handed to
     * setGroupMembers and 1 when the wait for isMainZonePaired ran out. Every other case returns 2:
     * no search in progress, a null or empty device list, or no group passing the selection test.
     */
    private static class RebootLoader extends AsyncTaskLoader<Integer> {

        public static final String TAG = "RebootAsyncTaskLoader";
        private PlayFiController controller = PlayFiController.getInstance();

        RebootLoader(Context context) {
            super(context);

        }

        @Override
        public Integer loadInBackground() {
            Logger.verbose(TAG, "loadInBackground called");

            int errorCode = 2;
            boolean restartSuccessful = false;

            boolean wifiConnected = controller.isWifiConnected();

            // When isWifiConnected is false nothing is attempted and the result stays 2.
            if (wifiConnected) {
                List<DeviceGroup> devices;
                // An unpaired main zone needs one group paired before setGroupMembers is called.
                if (!controller.isMainZonePaired()) {
                    devices = controller.getMainZoneDevices();
                    if (devices != null && devices.size() > 0) {
                        Logger.verbose(TAG, "Restarting " + devices.size() + " devices");
                        // Need to get a device for the pairing
                        DeviceGroup speaker = null;
                        // Picks the first group that is not in the SPEAKER role or has nothing
                        // plugged into its auxiliary input, per isAuxiliaryPlugged. If every group
                        // is a SPEAKER with auxiliary plugged, speaker stays null.
                        for (DeviceGroup device : devices) {
                            if (device.getSpeakerRole() != DeviceType2.SPEAKER || !controller.isAuxiliaryPlugged(device)) {
                                speaker = device;
                                break;
                            }
                        }
                        if (speaker != null) {
                            Logger.verbose(TAG, "Pairing for reboot to " + speaker.getGroupLabel());

                            // Pair with a speaker
                            controller.dispatchCommand(4000000, new Object[] {"PAIRING_SECRET_PLACEHOLDER", speaker});
                            // After the pairing command is sent, polls isMainZonePaired once a
                            // second for at most 20 tries. For example, if pairing shows on the
                            // fourth check (i = 3), the loop exits after about 4 seconds. An
                            // interrupted sleep is only logged and the polling goes on.
                            int i = 0;
                            for (;i < 20; i++) {
                                try {
                                    Logger.verbose(TAG, "i - " + i);
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    Logger.error(TAG, "Thread Interrupted");
                                }

                                if (controller.isMainZonePaired()) {
                                    Logger.verbose(TAG, "weArePaired for reboot - " + i);
                                    break;
                                }
                            }
                            // Checked again because the loop can also end by using up all 20 tries
                            // without pairing.
                            if (controller.isMainZonePaired()) {

                                // Restart these devices
                                controller.setGroupMembers(devices);

                                // Wait for a moment
                                try {
                                    // Delays the result by 2 seconds after setGroupMembers, so the
                                    // progress dialog stays up at least that long.
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    Logger.error(TAG, "Thread Interrupted");
                                }

                                restartSuccessful = true;
                            } else {
                                // Pairing did not complete in time
                                errorCode = 1;
                            }
                        }
                    }
                } else {
                    // When the main zone already reports paired, no pairing command is sent and
                    // the devices go straight to setGroupMembers.
                    devices = controller.getMainZoneDevices();
                    if (devices != null && devices.size() > 0) {
                        Logger.verbose(TAG, "Restarting " + devices.size() + " devices");

                        // Restart these devices
                        controller.setGroupMembers(devices);

                        // Wait for a moment
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            Logger.error(TAG, "Thread Interrupted");
                        }

                        restartSuccessful = true;
                    }

                }
            }

            // A completed restart replaces whatever code was set with 0.
            if (restartSuccessful) {
                errorCode = 0;
            }

            return errorCode;
        }
    }


    /**
     * Closes any dialog already showing before making a new one, so a repeat call leaves no orphan
     * dialog behind. Because the dialog cannot be cancelled, it goes away only through
     * dismissProgressDialog or onDestroy.
     */
    private void showProgressDialog() {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new SearchKeyListener(this));
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // Combines the themed small back arrow with the troubleshooting icon. mutate gives the
        // result its own state, so the tint set next does not spread to other users of the same
        // drawable.
        Drawable upIndicator = DrawableCompat.wrap(AppSession.combineImages(getContext().getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.ic_settings_troubleshooting).mutate());
        DrawableCompat.setTint(upIndicator, androidx.core.content.ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));
        return upIndicator;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the dialog when the fragment is destroyed so it is not left on the activity
        // window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void saveResults(Bundle outState, String bundleNamespace) {
        // The dialog flag is written only while a dialog object exists. restoreResults reads it
        // with a default of false, so when there was no dialog, none is reshown.
        if (progressDialog != null) {
            outState.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }
        outState.putBoolean("loader_initialized", loaderInitialized);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // loaderInitialized is reset on every attach and is set again only from saved state in
        // restoreResults or by a Reboot All tap.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        loaderInitialized = false;
    }

    @SuppressWarnings("Duplicates")
    @Override
    protected List<ListItem2> getItems() {
        // Each item's data value is the key that onItemClick3 switches on: 0 for FAQ and 1 for
        // Reboot All.
        ArrayList<ListItem2> listItems = new ArrayList<>();

        ListItem2 item;

        item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT);
        item.setTitle(getString(R.string.FAQ));
        item.setData(Integer.valueOf(0));
        listItems.add(item);

        item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT);
        item.setTitle(getString(R.string.Reboot_All));
        item.setData(Integer.valueOf(1));
        listItems.add(item);

        return listItems;
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        Logger.verbose(logTag, "onCreateLoader called");
        // The dialog is shown whenever the LoaderManager builds a new RebootLoader. That happens
        // on the first Reboot All tap after onLoadFinished destroyed the last loader, or when
        // restoreResults finds no existing loader.
        showProgressDialog();

        return new RebootLoader(getActivity());
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getContext().getString(R.string.Troubleshooting);
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String bundleNamespace) {
        if (savedInstanceState.getBoolean("please_wait_dialog", false)) {
            showProgressDialog();
        }
        loaderInitialized = savedInstanceState.getBoolean("loader_initialized");
        // initLoader with the same id 1001 reconnects this fragment as the callback for a loader
        // that survived recreation, so onLoadFinished still closes the dialog and reports the
        // result.
        if (loaderInitialized) {
            getLoaderManager().initLoader(1001, null, this);
        }
    }

    @SuppressWarnings("Duplicates")
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {
        final int key;
        key = ((Integer) listItem.getData()).intValue();

        switch(key) {

            case 0: {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.settings.faq");
                // This fragment only sends the FAQ action; whichever receiver listens for it opens
                // the FAQ.
                localBroadcastManager.sendBroadcast(intent);
             }
                break;

            case 1: {
                // Set first so that saveResults records a reboot in progress even before the
                // result arrives.
                loaderInitialized = true;

                // initLoader returns the existing loader 1001 or creates one through
                // onCreateLoader; forceLoad is what actually runs loadInBackground.
                Loader<Integer> loader = getLoaderManager().initLoader(1001, null, this);
                loader.forceLoad();
            }
            break;


            case 100: {
                AppSession appSession = AppSession.getInstance();

                // Log the Hosted Files
                WebServerFacade.getInstance().logHostedFiles();

                // Log all hosted Service Icons
                for (AppSession.MusicService service : AppSession.MusicService.values()) {
                    Logger.verbose(logTag, "WebServerApp - " + appSession.getHostedServiceIconUrl(service));
                }
            }
                break;
        }
    }

    @SuppressWarnings("Duplicates")
    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer data) {
        Logger.verbose(logTag, "onLoadFinished called");
        // The dialog is closed and the loader destroyed before the code is acted on, so the next
        // Reboot All tap creates a fresh loader and dialog.
        dismissProgressDialog();
        loaderInitialized = false;
        getLoaderManager().destroyLoader(1001);

        Activity activity = getActivity();

        // 0 sends the exit-application broadcast after a completed restart, 1 reports that pairing
        // timed out and 2 reports that no devices were detected.
        switch(data) {
            case 2:
                Toast.makeText(activity.getApplicationContext(), R.string.No_Devices_Detected, Toast.LENGTH_SHORT).show();
                break;

            case 0:
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.settings.exit_application");
                localBroadcastManager.sendBroadcast(intent);
                break;

            case 1:
                Toast.makeText(activity.getApplicationContext(), R.string.Pairing_Failed, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {
        Logger.verbose(logTag, "onLoaderReset called");
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings_ListItem_Generic_Style;
    }

    @Override
    public String getLogTag() {
        return "TroubleshootingFragment";
    }

    @Override
    protected int getActionBarTitleColorResId() {
        return R.color.settings_action_bar_text_color;
    }
}
