/*
 * Lets the user pick a speaker name from a fixed list of twenty rows (nineteen preset room names
 * plus a custom-name row) and applies it to one device. onCreate reads which device to rename from
 * the intent extras, finds the main-zone DeviceGroup that holds it, and asks the controller
 * whether remote rename is available. When the screen was neither opened from the volume page nor
 * supports remote rename, it starts a once-a-second pairing poll. renameDevice either hands the
 * name to a loader for remote rename, or dispatches a local rename and, outside the volume-page
 * flow, polls until the device reports the new name or the poll gives up. The background threads
 * set the shared flags mbForceKill and mbPairingCanceled and post empty messages to PairingHandler
 * or RenameHandler, which call back into the activity on the thread that created them.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SetupChooseNameActivity extends PlayFiAppCompatActivityWithOptions
{
    /**
     * Tag used for every log call in this activity.
     */
    final String TAG = "SetupCustomNameActivity";

    /**
     * Holds twenty placeholder strings; only the count matters, because NameAdapter.getView picks
     * each row's text from its position.
     */
    private ArrayList<String> mNames;
    private NameAdapter mAdapter;
    /**
     * Set true by a check thread when it gives up; onDeviceNameChanged and onPairingStatus read it
     * to choose the failure popup. Each check thread resets it to false when it starts.
     */
    private boolean mbForceKill;
    /**
     * Set once by PairingCheckThread after five unpaired checks; onPairingStatus clears it after
     * dispatching its command.
     */
    private boolean mbPairingCanceled;
    private Context mContext;
    /**
     * Shared non-cancelable wait dialog shown during the pairing poll and the local rename poll;
     * the handlers only hide it, and onDestroy dismisses it.
     */
    private ProgressDialog mWaitDialog;
    /**
     * Name sent with the last local rename; isPendingNameApplied compares what the device reports
     * against it.
     */
    private String mPendingName;

    private PairingHandler mPairingHandler;
    private RenameHandler mRenameHandler;

    AppSession mAppState;
    SetupFacade mSdk;

    //Rename any speaker from the volume page
    private DeviceGroup mDevice;
    /**
     * True when launched with the volume-page extra; a local rename then finishes at once with
     * 4002 instead of polling, and back simply closes the screen.
     */
    boolean mbFromVolumePage;
    /**
     * Device ID from the extras; it selects mDevice and is passed to the rename command and to
     * isPendingNameApplied.
     */
    String mStrTheIDOfTheDeviceToRename;

    //Do a remote rename to avoid going through local setup
    private boolean mbRemoteRenameSupported;
    /**
     * Set true when a remote rename is handed to the loader.
     */
    boolean mbRenameInProgress;
    /**
     * Built lazily by showRenameProgress and nulled by dismissRenameProgress, so the next show
     * builds a fresh dialog.
     */
    private ProgressDialog mRenameProgressDialog;
    /**
     * Name passed to the most recent remote rename request.
     */
    private String mLastRenameName;

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logger.debug(TAG, "onCreate()");
        // A NullPointerException from the superclass onCreate is logged, and setup carries on with
        // the layout instead of crashing.
        try
        {
            super.onCreate(savedInstanceState);
        }
        catch (NullPointerException e)
        {
            Logger.error(TAG, e.getMessage());
        }

        setContentView(R.layout.generic_activity_list_no_footer);

        setupToolbar();
        setupActionBar();

        // Both handlers are created on the thread running onCreate, so their messages are handled
        // there; they must exist before any check thread starts posting to them.
        mPairingHandler = new PairingHandler(this);
        mRenameHandler = new RenameHandler(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // getBoolean gives false when the key is absent, and getString gives null.
            mbFromVolumePage = extras.getBoolean("renameSpeakersFromVolumePage");
            mStrTheIDOfTheDeviceToRename = extras.getString("theIDOfTheDeviceToRename");

            //Find the device group that contains this device ID
            List<DeviceGroup> deviceGroups = controllerSdk.getMainZoneDevices();
            if (deviceGroups != null)
            {
                // Matches the ID against the first two names of each group, and the first match
                // wins; mDevice stays null if nothing matches. Example: for groups [["A"],
                // ["B","C"]] and ID "C", group 0 fails on "A", then group 1 fails on "B" but
                // matches "C" as entry 1, so mDevice becomes group 1.
                for (int i = 0; i < deviceGroups.size(); i++)
                {
                    List<String> deviceId = deviceGroups.get(i).getDeviceNames();
                    if (deviceId.size() > 0 && deviceId.get(0).contentEquals(mStrTheIDOfTheDeviceToRename))
                    {
                        mDevice = deviceGroups.get(i);
                        break;
                    }
                    else if (deviceId.size() > 1 && deviceId.get(1).contentEquals(mStrTheIDOfTheDeviceToRename))
                    {
                        mDevice = deviceGroups.get(i);
                        break;
                    }
                }
            }
        }
        else
        {
            // Without extras, mDevice and the device ID stay null.
            mbFromVolumePage = false;
        }

        mAppState = AppSession.getInstance();
        mSdk = SetupFacade.getInstance();

        mbForceKill = false;
        mbPairingCanceled = false;
        mContext = this;
        mWaitDialog = new ProgressDialog(this);

        mWaitDialog.setMessage(getResources().getText(R.string.Please_Wait));
        mWaitDialog.setIndeterminate(true);
        // Not cancelable, so only the handlers can take the dialog away while a poll runs.
        mWaitDialog.setCancelable(false);

        // populateNames also builds the adapter and wires the list.
        populateNames();

        //Check if the device supports remote rename
        mbRemoteRenameSupported = (boolean) controllerSdk.dispatchCommand(4000013,
                new Object[]{"YOUR_SDK_KEY", mDevice});
        Logger.debug(TAG, "mbRemoteRenameSupported: " + mbRemoteRenameSupported);

        // The pairing poll runs only for the non-volume-page flow that will use the local rename
        // path.
        if(!mbFromVolumePage && !mbRemoteRenameSupported)
        {
            startPairingIfNeeded();
        }
    }

    @Override
    protected void onResume()
    {
        Logger.debug(TAG, "onResume() called");
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Called when you hit the back button
     */
    @Override
    public void onBackPressed()
    {
        //Go back to the origin
        if(mbFromVolumePage)
        {
            finish();
        }
        else if (mAppState.isInSetup())
        {
            // During setup, back asks for confirmation: the Home button goes to the reset
            // listener, and Cancel has no listener, so it just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.warning_icon_blue);
            builder.setTitle(R.string.Stop_PlayFi_Setup);
            builder.setOnKeyListener(new ChooseNameKeyListener(this));
            builder.setNegativeButton(R.string.Home, new ChooseNameResetDialogClickListener(this));
            builder.setPositiveButton(android.R.string.cancel, null);
            builder.show();
        }
        else
        {
            finish();
        }
    }

    /**
     * Reuses the existing dialog if one is built; it is not cancelable, and key presses on it go
     * to SetupChooseNameKeyListener.
     */
    final void showRenameProgress()
    {
        if (mRenameProgressDialog == null)
        {
            mRenameProgressDialog = new ProgressDialog(this);
            mRenameProgressDialog.setIndeterminate(true);
            mRenameProgressDialog.setCancelable(false);
            mRenameProgressDialog.setOnKeyListener(new SetupChooseNameKeyListener(this));
            mRenameProgressDialog.setMessage(getString(R.string.Please_Wait));
        }
        mRenameProgressDialog.show();
    }

    /**
     * Dismisses and releases the remote rename progress dialog.
     */
    final void dismissRenameProgress()
    {
        if (mRenameProgressDialog != null)
        {
            mRenameProgressDialog.dismiss();
            mRenameProgressDialog = null;
        }
    }

    @Override
    public void onDestroy()
    {
        Logger.debug(TAG, "onDestroy()");
        super.onDestroy();

        // Both dialogs are dismissed so they do not outlive the activity's window.
        if(mWaitDialog!=null)
        {
            mWaitDialog.dismiss();
        }
        dismissRenameProgress();
    }

    /**
     * This thread will run periodically to see if the device has been properly renamed.
     * If it is not found after about 10 seconds, the thread will kill itself and will display a message.
     */
    private class RenameCheckThread extends Thread
    {
        /**
         * running is the loop flag (1 runs, 0 stops), and mTimeout counts one-second ticks.
         */
        int running, mTimeout;

        public void cancel() {
            running = 0;
        }

        @Override
        public void run() {
            running = 1;

            mbForceKill = false;
            mTimeout = 0;

            while (running == 1)
            {
                try {
                    // An interrupt is only logged and the loop continues; only cancel stops the
                    // thread.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Logger.error(TAG, "Thread Interrupted");
                }

                // Success is checked before the timeout, and cancel drops running to 0, so the
                // timeout branch's running guard skips in the same tick and only one message is
                // sent.
                if (isPendingNameApplied()) {
                    Message msg = mRenameHandler.obtainMessage();
                    mRenameHandler.sendMessage(msg);
                    cancel();
                }

                // Give up after about 10 seconds.
                if (mTimeout >= 10 && running == 1)
                {
                    mbForceKill = true;
                    Message msg = mRenameHandler.obtainMessage();
                    mRenameHandler.sendMessage(msg);
                    cancel();
                }

                mTimeout++;
            }
        }
    }

    /**
     * Checks periodically whether the device has been paired, and gives up after a timeout.
     */
    private class PairingCheckThread extends Thread
    {
        /**
         * mIsPairedCheckCount counts the first five unpaired ticks, after which mTimeout starts
         * counting.
         */
        int running, mTimeout, mIsPairedCheckCount;

        public void cancel()
        {
            running = 0;
        }

        @Override
        public void run()
        {
            running = 1;

            mTimeout = 0;
            mIsPairedCheckCount = 0;

            mbForceKill = false;

            while (running == 1)
            {
                try
                {
                    Thread.sleep(1000);
                } catch (InterruptedException e)
                {
                    Logger.error(TAG, "Thread Interrupted");
                }

                // Pairing seen: post one message and stop; continue re-tests running, which is now
                // 0.
                if (controllerSdk.isMainZonePaired())
                {
                    Logger.info(TAG, "mSdk.isPaired() was true! Sending message to handler...");
                    Message msg = mPairingHandler.obtainMessage();
                    mPairingHandler.sendMessage(msg);
                    cancel();
                    continue;
                }
                else if (mTimeout > 15)
                {
                    Logger.info(TAG, "mTimeout > 15! Setting mbForceKill to TRUE");

                    //clean up the forceful way
                    controllerSdk.muteMainZone();
                    controllerSdk.releaseZone(ZoneId.ZONE_0);

                    mbForceKill = true;
                    Message msg = mPairingHandler.obtainMessage();
                    mPairingHandler.sendMessage(msg);
                    cancel();
                    continue;
                }
                else if(mIsPairedCheckCount >= 5)
                {
                    // The cancel message is posted exactly once, on tick 6, because mTimeout is 0
                    // only then and is incremented right after.
                    if(mTimeout == 0)
                    {
                        mbPairingCanceled = true;
                        Message msg = mPairingHandler.obtainMessage();
                        mPairingHandler.sendMessage(msg);
                    }

                    mTimeout++;
                }
                else
                {
                    mIsPairedCheckCount++;
                }

                Logger.info(TAG, "Going to check if paired...");
            }
        }

    }

    /**
     * Creates a list of default names for the devices.
     */
    private void populateNames() {
        mNames = new ArrayList<String>();
        // Nineteen entries plus one more make twenty, matching positions 0 to 19 in getView; the
        // last position is the custom-name row.
        for (int i = 0; i < 19; i++) {
            mNames.add("Unknown");
        }
        mNames.add("Unknown");
        setupList();
    }

    /**
     * Configures the list adapter.
     */
    private void setupList() {
        // The adapter is built once and reused if setupList runs again.
        if (mAdapter == null) {
            mAdapter = new NameAdapter(this, R.layout.generic_list_item_text_subtext_right_icon, mNames);
        }
        ListView lv = (ListView) findViewById(android.R.id.list);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new SetupChooseNameItemClickListener(this));
    }

    /**
     * Configures the Action Bar.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * The list adapter for displaying the device names.
     */
    private class NameAdapter extends ArrayAdapter<String> {
        /**
         * inflater is fetched once on first use; v holds the most recent row view.
         */
        LayoutInflater inflater;
        View v;
        Context context;
        private int id;

        NameAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.id = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            v = convertView;
            // Recycles convertView when the list supplies one and inflates a new row only
            // otherwise.
            if (v == null) {
                if (inflater == null) {
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                v = inflater.inflate(id, null);
            }

            TextView tv = (TextView) v.findViewById(R.id.text1);
            TextView tv2 = (TextView) v.findViewById(butterknife.R.id.text2);
            // The subtext line is hidden in every row.
            tv2.setVisibility(View.GONE);

            ImageView iv = (ImageView) v.findViewById(butterknife.R.id.icon);

            // Row text comes from the position, not from mNames. Each case sets the icon
            // visibility explicitly because rows are recycled, so a reused custom-name row cannot
            // keep its icon; INVISIBLE keeps the icon's space in the preset rows.
            switch (position) {
                case 0:
                    tv.setText(getResources().getString(R.string.Rename_Default_Bathroom));
                    iv.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    tv.setText(getResources().getString(R.string.Rename_Default_Bedroom));
                    iv.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    tv.setText(getResources().getString(R.string.Rename_Default_Dining_Room));
                    iv.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    tv.setText(getResources().getString(R.string.Rename_Default_Entry_Hall));
                    iv.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    tv.setText(getResources().getString(R.string.Rename_Default_Family_Room));
                    iv.setVisibility(View.INVISIBLE);
                    break;
                case 5:
                    tv.setText(getResources().getString(R.string.Rename_Default_Garage));
                    iv.setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    tv.setText(getResources().getString(R.string.Rename_Default_Garden));
                    iv.setVisibility(View.INVISIBLE);
                    break;
                case 7:
                    tv.setText(getResources().getString(R.string.Rename_Default_Guest_Room));
                    iv.setVisibility(View.INVISIBLE);
                    break;
                case 8:
                    tv.setText(getResources().getString(R.string.Rename_Default_Hallway));
                    iv.setVisibility(View.INVISIBLE);
                    break;
                case 9:
                    tv.setText(getResources().getString(R.string.Rename_Default_Kitchen));
                    iv.setVisibility(View.INVISIBLE);
                    break;
                case 10:
                    tv.setText(getResources().getString(R.string.Rename_Default_Library));
                    iv.setVisibility(View.INVISIBLE);
                    break;
                case 11:
                    tv.setText(getResources().getString(R.string.Rename_Default_Living_Room));
                    iv.setVisibility(View.INVISIBLE);
                    break;
                case 12:
                    tv.setText(getResources().getString(R.string.Rename_Default_Master_Bedroom));
                    iv.setVisibility(View.INVISIBLE);
                    break;
                case 13:
                    tv.setText(getResources().getString(R.string.Rename_Default_Nursery));
                    iv.setVisibility(View.INVISIBLE);
                    break;
                case 14:
                    tv.setText(getResources().getString(R.string.Rename_Default_Office));
                    iv.setVisibility(View.INVISIBLE);
                    break;
                case 15:
                    tv.setText(getResources().getString(R.string.Rename_Default_Patio));
                    iv.setVisibility(View.INVISIBLE);
                    break;
                case 16:
                    tv.setText(getResources().getString(R.string.Rename_Default_Pool));
                    iv.setVisibility(View.INVISIBLE);
                    break;
                case 17:
                    tv.setText(getResources().getString(R.string.Rename_Default_Porch));
                    iv.setVisibility(View.INVISIBLE);
                    break;
                case 18:
                    tv.setText(getResources().getString(R.string.Rename_Default_Portable));
                    iv.setVisibility(View.INVISIBLE);
                    break;
                // The last row offers a custom name and shows the settings icon.
                case 19:
                    tv.setText(getResources().getString(R.string.Custom_Name));
                    iv.setImageResource(R.drawable.additional_settings_icon);
                    iv.setVisibility(View.VISIBLE);
                    break;
            }

            return v;
        }
    }

    /**
     * Start the pairing process if the application is in setup.
     */
    private void startPairingIfNeeded()
    {
        // Polls only while in setup and only if the main zone is not already paired.
        if (mAppState.isInSetup() && !controllerSdk.isMainZonePaired())
        {
            startPairingCheck();
        }
    }

    /**
     * Starts the PairingCheckThread and displays the wait message.
     */
    private void startPairingCheck()
    {
        // Each call starts a new thread, and the reference is not kept, so the thread ends only
        // through its own cancel calls.
        PairingCheckThread ct = new PairingCheckThread();
        ct.start();

        mWaitDialog.show();
    }

    /**
     * When the device is successfully renamed, this method will finish
     */
    final void finishRename()
    {
        // Three outcomes: from the volume page, or outside setup, it returns 4002 and finishes;
        // during setup it opens SetupSuccessActivity, whose result onActivityResult relays.
        if(mbFromVolumePage)
        {
            //Renamed and go back to the origin
            setResult(4002);
            finish();
        }
        else if (mAppState.isInSetup())
        {
            Intent it = new Intent(getApplicationContext(), SetupSuccessActivity.class);
            startActivityForResult(it, 0);
        }
        else
        {
            setResult(4002);
            finish();
        }
    }

    /**
     * Handles bundled results when returning back from a started activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.debug(TAG, "onActivityResult called " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
        // Passes 4001 or 4002 from the started activity back to this activity's caller and closes;
        // any other result code leaves this screen open.
        if (resultCode == 4001)
        {
            setResult(4001);
            finish();
        }
        else if (resultCode == 4002)
        {
            setResult(4002);
            finish();
        }
    }

    /**
     * Show a pop-up message that informs the user that the pairing was unsuccessful.
     */
    private void showPairingFailedPopup() {
        // Skips the dialog when the activity is closing, since a dialog cannot be shown on a
        // finishing window.
        if (isFinishing()) {
            Logger.error(TAG, "showCouldNotPairPopup() - isFinishing()");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setCancelable(false);
        builder.setIcon(R.drawable.warning_icon_yellow);
        builder.setTitle(R.string.Pairing_Failed);
        // Not cancelable, so the dialog closes only through OK, which goes to
        // ChooseNameNextDialogClickListener.
        builder.setPositiveButton(android.R.string.ok, new ChooseNameNextDialogClickListener(this));
        builder.show();
    }

    /**
     * Show pop-up message that informs that the device name was unable to be changed.
     */
    private void showNameNotAppliedPopup() {
        if (isFinishing()) {
            Logger.error(TAG, "showNameNotAppliedPopup() - isFinishing()");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setCancelable(false);
        builder.setIcon(R.drawable.warning_icon_yellow);
        builder.setTitle(R.string.Name_Change_Failed);
        // Not cancelable, so the dialog closes only through OK, which goes to
        // ChooseNameDialogClickListener.
        builder.setPositiveButton(android.R.string.ok, new ChooseNameDialogClickListener(this));
        builder.show();
    }

    /**
     * Message handler for when rename checks are passing.
     */
    private static class RenameHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep a destroyed activity alive; messages that
         * arrive after it is collected are dropped.
         */
        private final WeakReference<SetupChooseNameActivity> mActivity;

        private RenameHandler(SetupChooseNameActivity activity) {
            mActivity = new WeakReference<SetupChooseNameActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetupChooseNameActivity activity = mActivity.get();
            if (activity != null) {
                activity.onDeviceNameChanged();
            }
        }
    }

    /**
     * True once the device being renamed reports the pending name, whichever main-zone group
     * holds it.
     */
    private boolean isPendingNameApplied() {
        // Asks each main-zone group for the entry recorded under the device ID and compares it
        // with mPendingName; a null list or no match gives false.
        List<DeviceGroup> list = controllerSdk.getMainZoneDevices();
        if (list != null) {
            for (DeviceGroup group : list) {
                if (group != null && mPendingName.equals(group.getIdByName(mStrTheIDOfTheDeviceToRename))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Method that gets fired once the device's name has been changed. If mbForceKill is
     * TRUE, then the name change wasn't successful.
     */
    private void onDeviceNameChanged() {
        // The device reporting the new name, in any main-zone group, finishes the rename.
        // mbForceKill is checked separately, so a timeout shows the failure popup.
        if (isPendingNameApplied()) {
            // hide rather than dismiss keeps the shared dialog available for the next poll.
            mWaitDialog.hide();
            finishRename();
        }

        if (mbForceKill) {
            mWaitDialog.hide();
            showNameNotAppliedPopup();
        }
    }

    /**
     * This Handler runs on the UI thread and dismisses the wait message and
     * continues on if the device has completed pairing.
     */
    private static class PairingHandler extends Handler {
        private final WeakReference<SetupChooseNameActivity> mActivity;

        private PairingHandler(SetupChooseNameActivity activity) {
            mActivity = new WeakReference<SetupChooseNameActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetupChooseNameActivity activity = mActivity.get();
            if (activity != null) {
                activity.onPairingStatus();
            }
        }
    }

    /**
     * Method that fires when the PairingHandler is finished. This dismisses the wait
     * message.
     */
    private void onPairingStatus() {
        // Branches in priority order. A cancel dispatches the command for mDevice and leaves the
        // wait dialog showing, because the poll keeps running. A forced stop clears the flag and
        // shows the failure popup. Otherwise the dialog is hidden only if the main zone now
        // reports paired.
        if(mbPairingCanceled)
        {
            controllerSdk.dispatchCommand(4000000,
                    new Object[]{"YOUR_SDK_KEY", mDevice});

            mbPairingCanceled = false;
        }
        else if (mbForceKill)
        {
            Logger.info(TAG, "mbForceKill!");
            // Cleared so a later pairing message does not show the popup again.
            mbForceKill = false;
            mWaitDialog.hide();
            showPairingFailedPopup();
        }
        else if (controllerSdk.isMainZonePaired())
        {
            Logger.info(TAG, "isPaired(), hiding Dialog!");
            mWaitDialog.hide();
        }
    }

    /**
     * Renames the device, remotely if supported, otherwise through the local setup.
     */
    void renameDevice(String deviceName)
    {
        if (mbRemoteRenameSupported)
        {
            renameDeviceRemote(deviceName, mDevice);
        }
        else
        {
            // Stored before dispatch so the rename poll compares against the name just sent.
            mPendingName = deviceName;
            controllerSdk.dispatchCommand(4000001,
                    "YOUR_SDK_KEY", mDevice, deviceName, mStrTheIDOfTheDeviceToRename);

            //Check if the rename was successful
            if (!mbFromVolumePage)
            {
                RenameCheckThread ct = new RenameCheckThread();
                ct.start();
                mWaitDialog.show();
            }
            else
            {
                //Nothing else needs to be done, so Finish this activity
                setResult(4002);
                finish();
            }
        }
    }

    /**
     * Lets the list item listener apply the chosen name.
     */
    static void onNameChosen(SetupChooseNameActivity activity, String deviceName)
    {
        // Static entry point that lets the item-click listener apply the chosen row's name through
        // renameDevice.
        activity.renameDevice(deviceName);
    }

    /**
     * Renames the device without going through local setup. The result is handled
     * by the loader callbacks.
     */
    private void renameDeviceRemote(String deviceName, DeviceGroup deviceGroup)
    {
        Logger.debug(TAG, "renameDeviceRemote - name: " + deviceName + ", device: " + deviceGroup.getGroupLabel());

        mLastRenameName = deviceName;
        // Marks a remote rename as in progress before the loader starts.
        mbRenameInProgress = true;

        Bundle bundle = null;
        // If a loader with ID 2022 already exists, initLoader reuses it rather than creating a new
        // one.
        getSupportLoaderManager().initLoader(2022, bundle, new SetupChooseNameLoaderCallbacks(this, deviceName, deviceGroup));
    }

}
