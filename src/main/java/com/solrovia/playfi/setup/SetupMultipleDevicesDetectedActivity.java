/*
 * Presents the setup networks that SetupFacade reports when more than one is found, marks each one
 * selected, and lists it with its band and id under a text that depends on the band mix. onCreate
 * selects every network, copies the list into mDeviceList and binds DeviceSelectionAdapter through
 * setupDeviceList. Later refreshes reuse that same list and adapter, so setupDeviceList must run
 * first. A new search started by showSearchProgress ends when WeakActivityHandler calls
 * routeAfterSearch. That method leaves for a nothing-found or single-device screen on zero or one
 * result; otherwise it selects only newly seen ids and refreshes the list. Package-private helpers
 * open the password, band and device-lost steps.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.device.info.FrequencyBand;
import com.solrovia.playfi.device.info.RouterInfo;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.device.info.SetupNetwork;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SetupMultipleDevicesDetectedActivity extends PlayFiAppCompatActivityWithOptions {
    @SuppressWarnings("unused")
    private final String appPackage = "com.solrovia.playfi";
    @SuppressWarnings("unused")
    private final String logPrefix = "SetupMultipleDevicesDetectedActivity - ";
    
    private TextView mSetupText;
    
    private Button mPrimaryButton;
    private Button mSecondaryButton;
    
    /**
     * Created in onCreate and bound to this activity only through a weak reference; every message
     * it receives triggers routeAfterSearch, whatever the message contains.
     */
    WeakActivityHandler mHandler;
    Context mContext;
    AppSession mSdk;
    SetupFacade mDeviceManager;
    /**
     * Written only by updateSetupText: true when the list holds at least one entry whose
     * isSolroviaDevice is true and at least one whose isSolroviaDevice is false.
     */
    boolean mMixedBands;

    /**
     * The facade's list as last read, with each entry replaced by what selectSetupNetwork
     * returned. routeAfterSearch swaps in a new search result, so this field does not keep one
     * list instance.
     */
    List <SetupNetwork> mDetectedDevices;
    
    /**
     * Backing list of mDeviceAdapter. refreshDeviceList clears and refills this same instance,
     * because the adapter keeps the reference it was built with and a new list would not be shown.
     */
    ArrayList <SetupNetwork> mDeviceList;
    private DeviceSelectionAdapter mDeviceAdapter;
    
    /**
     * Taken from RouterInfo in openPasswordSetup; it only decides which password screen is opened.
     */
    private boolean mPasswordRequired;

    
    /**
     * Holding the activity through a WeakReference lets a finished activity be collected while a
     * message is still queued; a message that arrives after that is dropped.
     */
    static class WeakActivityHandler extends Handler {
        private final WeakReference<SetupMultipleDevicesDetectedActivity> mActivityRef;
        
        private WeakActivityHandler(SetupMultipleDevicesDetectedActivity activity) {
            mActivityRef = new WeakReference<SetupMultipleDevicesDetectedActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            SetupMultipleDevicesDetectedActivity activity = mActivityRef.get();
            
            if (activity != null) {
                // Fields of msg are not read; any delivered message re-routes using the facade's
                // current list.
                activity.routeAfterSearch();
            }
        } 
    }
    
    /**
     * Runs after setupToolbar in onCreate and reads getSupportActionBar without a null check, so
     * an action bar must already be in place. Hides the home icon and shows the up arrow and the
     * title.
     */
    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }
    
    /**
     * Shows a non-cancelable, indeterminate progress dialog with an empty title and hands it to
     * MultipleDevicesWaitRunnable on a new background thread; this method returns at once and does
     * not wait for that thread.
     */
    final void showSearchProgress() {
        final ProgressDialog theDialog = ProgressDialog.show(this, "", this.getString(R.string.Search_For_Devices), true, false);
        Thread timerThread = new Thread(new MultipleDevicesWaitRunnable(this, theDialog));
        timerThread.start();
    }
    
    // Picks the explanation text depending on whether dual band and single band devices are mixed
    private void updateSetupText() {
        // Reads the facade's current list rather than mDetectedDevices. isSolroviaDevice counts as
        // dual band and anything else counts as single band.
        List <SetupNetwork> deviceList = mDeviceManager.getSetupNetworks();
        boolean bDualBand = false;
        boolean bSingleBand = false;
        
        SetupNetwork theDevice;
        
        for (int i = 0; i < deviceList.size(); i++) {
            theDevice = deviceList.get(i);
            
            if (theDevice.isSolroviaDevice()) {
                bDualBand = true;
            } else {
                bSingleBand = true;
            }
        }
        
        Logger.info("temp3", "Entered swapSetupTextInformation - bDualBand: " + bDualBand + ", bSingleBand: " + bSingleBand);
        
        // Example: two dual band entries set only bDualBand and give the standard text. One dual
        // band entry plus one single band entry set both flags and give the all-devices text with
        // mMixedBands true. An empty list sets neither flag and also gives the standard text.
        if (bDualBand && bSingleBand) {
            mSetupText.setText(R.string.All_devices_will_be_setup_over);
            mMixedBands = true;
        } else {
            mSetupText.setText(R.string.The_following_PlayFi_devices_will_be_setup);
            mMixedBands = false;
        }
    }
    
    /**
     * Re-reads the facade's list after a search. Zero or one entry starts the matching screen and
     * finishes this one. More than one entry is merged into mDetectedDevices and the list is
     * refreshed in place without leaving.
     */
    private void routeAfterSearch() {
        List <SetupNetwork> searchResult = mDeviceManager.getSetupNetworks();
        int size = searchResult.size();
        boolean bFound = false;
        
        if (size == 0) {
            // show nothing found activity
            Intent intent = new Intent(getApplicationContext(), SetupNothingFoundToSetupActivity.class);
            intent.setFlags(33554432);
            startActivity(intent);
            finish();
        } else if (size == 1) {
            // show one device detected activity
            Intent intent = new Intent(getApplicationContext(), SetupOneDeviceDetectedActivity.class);
            intent.setFlags(33554432);
            startActivity(intent);
            finish();
        } else if (size > 1) {
            //Suppose we already have a list of selected detected devices in mDetectedDevices.
            //After a new search, check each detected device. If it did not exist, select them.
            SetupNetwork theDevice;
            SetupNetwork theNewDevice;
            
            // Example: mDetectedDevices holds ids A and B, and the search returns A, B and C. A
            // and B match by the content of their id strings and stay as the facade returned them.
            // Only C is passed to selectSetupNetwork with true, and its slot is replaced by the
            // returned object. Each lookup scans all of mDetectedDevices, so the cost grows with
            // the product of both sizes.
            for (int i = 0; i < searchResult.size(); i++) {
                
                theNewDevice = searchResult.get(i);
                bFound = false;
                
                for (int j = 0; j < mDetectedDevices.size(); j++) {
                    theDevice = mDetectedDevices.get(j);
                    
                    if (theNewDevice.getId().contentEquals(theDevice.getId())) {
                        bFound = true;
                        break;
                    }
                }
                
                if (bFound == false) {
                    theNewDevice = mDeviceManager.selectSetupNetwork(searchResult.get(i), true);
                    searchResult.set(i, theNewDevice);
                }
                
            }
                
            // The old list is dropped here, so ids missing from the new search disappear from the
            // display after the refresh.
            mDetectedDevices = searchResult;
            refreshDeviceList();
        }
     }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("com.solrovia.playfi", "SetupMultipleDevicesDetectedActivity - onActivityResult called " + resultCode);
        
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 4001 is acted on: it is passed back to this activity's caller before
        // finishing. Any other result code from the screens started with request code 0 leaves
        // this screen open.
        if (resultCode == 4001) {
            //menu was called from start page, so end this activity
            setResult(4001);
            finish();
        }
    }
    
    /**
     * Back never calls super, so it never closes the activity directly. It only opens a
     * confirmation dialog: Cancel just dismisses it, while Home and key events go to
     * MultipleDevicesResetDialogClickListener and MultipleDevicesKeyListener.
     */
    @Override
    public void onBackPressed() { 
        AlertDialog.Builder bldg = new AlertDialog.Builder(this);
        bldg.setIcon(R.drawable.warning_icon_blue);
        bldg.setTitle(R.string.Stop_PlayFi_Setup);
        
        bldg.setOnKeyListener(new MultipleDevicesKeyListener(this));
        bldg.setNegativeButton(R.string.Home, new MultipleDevicesResetDialogClickListener(this));
        bldg.setPositiveButton(android.R.string.cancel, null); //Just dismiss dialog
        
        bldg.show();
        
        return;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("com.solrovia.playfi", "SetupMultipleDevicesDetectedActivity - onCreate()");
 
        // A NullPointerException from the superclass onCreate is logged and swallowed, so the
        // layout and fields below are still set up.
        try {
            super.onCreate(savedInstanceState);
        } catch (NullPointerException e) {
            Logger.error("com.solrovia.playfi", "SetupMultipleDevicesDetectedActivity - " + e.getMessage());
        }
        
        setContentView(R.layout.setup_activity_multiple_devices_detected);
        
        setupToolbar();
        configureActionBar();
        
        mHandler = new WeakActivityHandler(this);
        mContext = this;
        mSdk = AppSession.getInstance();
        mDeviceManager = SetupFacade.getInstance();
        mMixedBands = false;
        
        // mSetupText must be found before setupDeviceList, because its call to updateSetupText
        // writes to this view.
        mSetupText = (TextView) findViewById(R.id.text1);
        
        mDetectedDevices = mDeviceManager.getSetupNetworks();
        
        // select every detected device
        for (int i = 0; i < mDetectedDevices.size(); i++) {
            // Every device is marked selected on entry, and the returned object replaces the
            // original in mDetectedDevices so the rows show the selected state.
            SetupNetwork theDevice = mDeviceManager.selectSetupNetwork(mDetectedDevices.get(i), true);
            mDetectedDevices.set(i,  theDevice);
        }
        
        mPrimaryButton = (Button) findViewById(R.id.button1);
        mPrimaryButton.setOnClickListener(new MultipleDevicesNextClickListener(this));
        
        mSecondaryButton = (Button) findViewById(R.id.button2);
        mSecondaryButton.setOnClickListener(new MultipleDevicesClickListener(this));
        
        // Must come after mDetectedDevices is filled, since it copies from that list and builds
        // the adapter.
        setupDeviceList();
    }

    /**
     * Builds a fresh copy of mDetectedDevices and binds it to the list view through a new
     * DeviceSelectionAdapter with the checkbox row layout. It then attaches the item click
     * listener and sets the explanation text. It must run once before refreshDeviceList, which
     * relies on mDeviceList and mDeviceAdapter being non-null.
     */
    public void setupDeviceList() {
        int size = mDetectedDevices.size();
        mDeviceList = new ArrayList <SetupNetwork> ();
        for (int i = 0; i < size; i++) {
            mDeviceList.add(mDetectedDevices.get(i));
        }
        
        mDeviceAdapter = new DeviceSelectionAdapter(this, R.layout.generic_list_item_text_subtext_checkbox, mDeviceList);
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(mDeviceAdapter);
        listView.setOnItemClickListener(new MultipleDevicesItemClickListener(this));
        
        updateSetupText();
    }

    /**
     * Refills the existing mDeviceList instead of replacing it, recomputes the text from the
     * facade's list, and then calls notifyDataSetChanged so the ListView asks the adapter for its
     * rows again.
     */
    public void refreshDeviceList() {
        int size = mDetectedDevices.size();
        mDeviceList.clear();
        for (int i = 0; i < size; i++) {
            mDeviceList.add(mDetectedDevices.get(i));
        }
        updateSetupText();
        
        mDeviceAdapter.notifyDataSetChanged();
    }
    
    /**
     * Non-static so it can call the activity's getSystemService and getResources while building
     * rows.
     */
    private class DeviceSelectionAdapter extends ArrayAdapter <SetupNetwork> {
        private ArrayList <SetupNetwork> mDevices;
        private int mLayoutResId;

        public DeviceSelectionAdapter(Context context, int textViewResourceId, ArrayList <SetupNetwork> devices) {
            super(context, textViewResourceId, devices);
            Logger.debug("com.solrovia.playfi", "SetupMultipleDevicesDetectedActivity - constructor for DeviceSelectionAdapter called...");
            // Same list as the one given to super, which is mDeviceList, so refills done by
            // refreshDeviceList are seen by getView.
            mDevices = devices;
            mLayoutResId = textViewResourceId;
        }
        
       
        @Override
        /**
         * Holds our device selection row, texts, checkbox
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.debug("com.solrovia.playfi", "SetupMultipleDevicesDetectedActivity - getView called... " + position);
            
            // Reuses convertView when one is given; otherwise inflates the row layout with no
            // parent.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(mLayoutResId, null);
            }
            
            CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkBox);
            
            SetupNetwork device = mDevices.get(position);
            if (device != null) {
                // Both branches set the checkbox explicitly, because a recycled row still carries
                // the checked state of whichever device it last showed.
                if (device.isSelected() == true) {
                    checkbox.setChecked(true);
                } else {
                    checkbox.setChecked(false);
                }
                
                TextView deviceName = (TextView) v.findViewById(R.id.text1);
                deviceName.setText(device.getName());
                
                TextView deviceVersionAndId = (TextView) v.findViewById(butterknife.R.id.text2);
                deviceVersionAndId.setVisibility(View.VISIBLE);
                // The subtitle is the band label followed by the id in parentheses; for example, a
                // device whose isSolroviaDevice is true shows the Dual_Band string, a space and
                // its id in brackets.
                if (device.isSolroviaDevice()) {
                    deviceVersionAndId.setText(getResources().getText(R.string.Dual_Band) + " (" + device.getId()+ ")");
                } else {
                    deviceVersionAndId.setText(getResources().getText(R.string.Single_Band) + " (" + device.getId() + ")");
                }
            } else
                Logger.error("com.solrovia.playfi", "SetupMultipleDevicesDetectedActivity - device as position " + position + " was NULL!");

            return v;
        }

    }
    
    /**
     * Records whether the router needs a password. If it does, clears the session's
     * wifi-setup-pending flag and opens the enter-password screen; otherwise opens the no-password
     * screen. Both use request code 0, so their results reach onActivityResult.
     */
    void openPasswordSetup(View v, RouterInfo ri) {
            mPasswordRequired = ri.isPasswordRequired();
            if (mPasswordRequired) {
                mSdk.setWifiSetupPending(false);
                startActivityForResult(new Intent(v.getContext(), SetupEnterPasswordActivity.class), 0);
            } else {
                startActivityForResult(new Intent(v.getContext(), SetupNoPasswordActivity.class), 0);
            }
    }
    
    /**
     * GHZ_2_4 opens the 2.4 GHz network selection screen, GHZ_5 opens the no-5GHz-detected screen,
     * and any other value starts nothing.
     */
    void openBandSetup(View v, FrequencyBand frequencyBand) {
        switch (frequencyBand) {
            case GHZ_2_4:
                startActivityForResult(new Intent(v.getContext(), SetupSelect2_4GHzNetworkActivity.class), 0);
                break;
            case GHZ_5:
                startActivityForResult(new Intent(v.getContext(), SetupNo5GHzDetectedActivity.class), 0);
                break;
            default:
                break;
        }
    }
    
    /**
     * Shows a non-cancelable device-lost dialog whose only button, OK, goes to
     * MultipleDevicesRetryDialogClickListener. The builder uses mContext, which is this activity,
     * while the texts come from the application context.
     */
    void showDeviceLostDialog(final int currentDeviceIndex, boolean bFromList) {
        AlertDialog.Builder deviceLostDialog = new AlertDialog.Builder(mContext);
        deviceLostDialog.setIcon(R.drawable.warning_icon_yellow);
        deviceLostDialog.setTitle(getApplicationContext().getText(R.string.Device_Lost));
        deviceLostDialog.setMessage(getApplicationContext().getText(R.string.Device_No_Longer_Available_For_Setup));
        deviceLostDialog.setCancelable(false);
        deviceLostDialog.setPositiveButton(android.R.string.ok, new MultipleDevicesRetryDialogClickListener(this));
        deviceLostDialog.show();
    }
}
