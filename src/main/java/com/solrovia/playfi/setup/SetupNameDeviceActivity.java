/*
 * Walks the user through identifying and naming each device returned by
 * SetupFacade.getSolroviaDevices, one index at a time. onCreate saves the main zone volume, sets
 * it to 50, labels device #1 and calls startPairing. startPairing asks the controller whether the
 * device can be renamed remotely; if not, it frees zone 0 and starts PairingPollThread. That
 * thread checks pairing once a second and sends empty messages to mUiHandler on pairing, on a
 * delay or on a timeout; the shared flags mForceKill and mPairingDelayed are all that differ
 * between those messages. A 4002 result from the naming screen either pairs the next device or,
 * after the last one, restores the volume and opens the success screen.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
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

import java.util.List;

public class SetupNameDeviceActivity extends PlayFiAppCompatActivityWithOptions {
    /**
     * Tag passed to every Logger call in this activity; logPrefix is put in front of most
     * messages.
     */
    private final String appPackage = "com.solrovia.playfi";
    private final String logPrefix = "SetupNameDeviceActivity - ";
    
    private Context mContext;

    private TextView mTitleText; 
    private Button mNameDeviceButton;
    ImageButton mAudioCueButton;
    
    /**
     * Built in onCreate and shown by startPollThread once polling begins; onDestroy dismisses it
     * if it exists.
     */
    ProgressDialog mProgressDialog;
   
    private AppSession mSdk;
    SetupFacade mDeviceManager;
    
    /**
     * Filled from getSolroviaDevices in onCreate and may be null or empty. In that case the
     * not-found dialog is shown and nothing is paired.
     */
    List <DeviceGroup> mDevicesToRename;
    /**
     * Zero-based position in mDevicesToRename; the labels show it plus one.
     */
    int mCurrentIndex;
   
    /**
     * Guards configureDeviceLayout, which runs from both onCreate and onConfigurationChanged, so
     * NameDeviceLayoutListener is added only once for the life of this activity.
     */
    boolean mLayoutListenerAdded;
    /**
     * Main zone volume read in onCreate before it is set to 50; it is written back when the final
     * device has been named.
     */
    int mPreviousState;
    /**
     * True when mCurrentIndex is the last entry, or after advanceToNextDevice ran past the end.
     * onActivityResult reads it to choose between the next device and the success screen.
     */
    boolean mFinalDevice;
    
    private PairingPollThread mPollThread;
    //For when polling dies but pairing still might happen
    boolean mForceKill;
    //Set once pairing takes longer than the first polling interval, so that the UI can react
    boolean mPairingDelayed;

    /**
     * Runs SetupNameDeviceHandler on the main looper, so messages posted by PairingPollThread are
     * handled on the UI thread. The poll thread sends messages with no what or obj set.
     */
    final Handler mUiHandler = new SetupNameDeviceHandler(this, Looper.getMainLooper());

    /**
     * Sends the text command with argument 50 to the device off the UI thread. A null device or a
     * GroupException both give false, and the result is only logged. It is started only for
     * devices that support remote renaming.
     */
    private class AudioCueTask extends AsyncTask <DeviceGroup, Void, Boolean> {
        @Override
        protected Boolean doInBackground(DeviceGroup... devices) {
            DeviceGroup oDeviceToCue = devices [0];
            boolean bResponse = false;
            try {
                if (oDeviceToCue != null) {
                    Logger.debug(appPackage, "AudioCueTask entered with " + oDeviceToCue.getGroupLabel());
                    bResponse = controllerSdk.sendTextCommandToDevice(oDeviceToCue, 50);
                }
            } catch (DeviceGroup.GroupException ge) {
                // cue failed, report false
            }
            return bResponse;
        }
    
        @Override
        protected void onPostExecute(Boolean result) {
            Logger.debug(appPackage, "AudioCueTask - onPostExecute: " + result);
        }
    }

    /* (non-Javadoc)
     * Advances to the next device in the list of devices to rename.
     */
     final void advanceToNextDevice() {
        //Advance forward in our list of devices now that we've named one.
        mCurrentIndex = mCurrentIndex + 1;
    
        //Past the end of the list?
        if (mCurrentIndex >= mDevicesToRename.size()) {
            // Overrunning the list marks mFinalDevice, leaves mCurrentIndex past the end, and
            // shows the not-found dialog without touching the labels.
            Logger.error(appPackage, logPrefix + "mCurrentNamingDevice(" + mCurrentIndex + ") was greater than mListOfDevicesToRename.size(): " 
                            + mDevicesToRename.size());
            
            mFinalDevice = true;
            
            showNotFoundDialog();
            return;
        }
      
        Logger.debug(appPackage, logPrefix + "mCurrentNamingDevice: " + mCurrentIndex + ", mNumberOfDevices: " + mDevicesToRename.size() 
                        + ", mCurrentDevice: " + mDevicesToRename.get(mCurrentIndex).getGroupId() + ", mFinalDevice: " + mFinalDevice);
        
        //The device we are moving to is the final device?
        if (mCurrentIndex == (mDevicesToRename.size() - 1)) {
            // Example: with three devices, moving from index 0 to 1 keeps mFinalDevice false, and
            // moving from 1 to 2 sets it because 2 equals size minus one.
            mFinalDevice = true;
        }
        
        updateLabels(mCurrentIndex);
    }
    
    /**
     * Returns quietly when there is no action bar; otherwise hides the home icon and shows the up
     * arrow and the title.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }
    
    // Polls once a second until the device is paired or the timeout hits, notifying the UI handler
    private class PairingPollThread extends Thread
    {
        /**
         * Set to 1 when run starts and to 0 by stopPolling; volatile so a stop from another thread
         * is seen by the loop. A stop takes effect at the next loop test, after the current sleep
         * and checks finish.
         */
        volatile int mRunning;
        int mTimeoutTicks;    //Counts seconds waited after the initial interval
        int mIntervalTicks;   //Counts seconds of the initial interval
        
        /**
         * Handler given at construction, which is the activity's mUiHandler; inside this class it
         * shadows that field.
         */
        Handler mUiHandler;
        
        PairingPollThread(Handler mHandler) {
            mUiHandler = mHandler;
        }
        
        public void stopPolling() { //For the stopping thread externally
            mRunning = 0;
        }
        
        @Override
        public void run() {
            // Each run resets both counters and mForceKill. mPairingDelayed is left as it was, and
            // only onCreate clears it.
            mRunning = 1;
            mTimeoutTicks = 0;
            mIntervalTicks = 0;
            mForceKill = false;
            
            while ((mRunning == 1)) {
                try {
                    // An interrupt is only logged; it does not end the loop.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Logger.error(appPackage, logPrefix + "Thread Interrupted");
                }
                
                // Timeline without pairing: the first five passes raise mIntervalTicks to 5. The
                // sixth pass sends the delayed message and sets mTimeoutTicks to 1, and passes 7
                // to 21 raise it to 16. Pass 22 finds it above 15 and forces the timeout, about 22
                // seconds in. The pairing check comes first, so a pairing seen on any pass wins
                // over both other branches.
                if (controllerSdk.isMainZonePaired()) {
                    Logger.info(appPackage, logPrefix + "mSdk.isPaired() was true! Sending message to handler...");
                    
                    //send message to activity handler
                    Message msg = mUiHandler.obtainMessage();
                    mUiHandler.sendMessage(msg);
                    
                    stopPolling();
                    continue;
                } else if (mTimeoutTicks > 15) { //ForceTimeout
                    Logger.info(appPackage, logPrefix + "mTimeout > 15! Setting mbForceKill to TRUE");
                    controllerSdk.muteMainZone();
                    controllerSdk.releaseZone(ZoneId.ZONE_0);
                    
                    mForceKill = true;
                    
                    Message msg = mUiHandler.obtainMessage();
                    mUiHandler.sendMessage(msg);
 
                    stopPolling();
                    continue;
                } else if (mIntervalTicks >= 5) {
                    // Only the first pass past the interval sends a notice; later passes just
                    // count toward the timeout.
                    if (mTimeoutTicks == 0) {
                        //First delayed tick: notify the handler
                        mPairingDelayed = true;
                        
                        Message msg = mUiHandler.obtainMessage();
                        mUiHandler.sendMessage(msg);
                    }

                    mTimeoutTicks++;
                } else {
                    mIntervalTicks++;
                }
                
                Logger.info(appPackage, logPrefix + "Going to check if paired...");
            
            }
        }
    }
    
    /**
     * Does nothing while the activity is finishing. Otherwise starts a new poll thread on
     * mUiHandler and shows the progress dialog, which must already have been built in onCreate.
     */
    private void startPollThread() {
        if (!isFinishing()) {
            mPollThread = new PairingPollThread(mUiHandler);
            
            mPollThread.start();
            mProgressDialog.show();
        }
        return;
    }
    
     /**
      * Non-cancelable notice whose OK button goes to SetupNameDeviceSuccessListener; it is skipped
      * while finishing. It is reached from onCreate when the list is empty and from
      * advanceToNextDevice when the index runs past the end.
      */
     final void showNotFoundDialog() {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(mContext);
        mDialog.setCancelable(false);
        mDialog.setIcon(R.drawable.warning_icon_yellow);
        mDialog.setTitle(R.string.Could_Not_Find_Device);
        mDialog.setMessage(R.string.Trying_Next_Device);
        mDialog.setPositiveButton(android.R.string.ok, new SetupNameDeviceSuccessListener(this));
        if(!isFinishing()) {
            mDialog.show();
        }
    }

    
    /**
     * Finds the audio cue button once and logs its size. It registers NameDeviceLayoutListener on
     * the button's ViewTreeObserver only on the first call; mLayoutListenerAdded keeps later calls
     * from adding a second listener.
     */
    private void configureDeviceLayout() {
        if (mAudioCueButton == null) {
            mAudioCueButton = (ImageButton) findViewById(R.id.button2);
        }
        
        Logger.info(appPackage, logPrefix + " orientation: " + this.getResources().getConfiguration().orientation + ", height: " + mAudioCueButton.getHeight() + ", width: " + mAudioCueButton.getWidth());
        
        ViewTreeObserver vto = mAudioCueButton.getViewTreeObserver(); 
        if (mLayoutListenerAdded == false) {
            mLayoutListenerAdded = true;
            vto.addOnGlobalLayoutListener(new NameDeviceLayoutListener(this));
        }
    }
    
    /* (non-Javadoc)
     * Pairs with the current device for renaming, unless it can be renamed remotely.
     */
     final void startPairing() {
        DeviceGroup oDeviceToPair = mDevicesToRename.get(mCurrentIndex);
        
        // asks the controller whether the device supports remote renaming
        boolean bRemoteRenameSupported = ((Boolean) controllerSdk.dispatchCommand(4000013, new Object[] {"SDK_KEY_PLACEHOLDER", oDeviceToPair}));
        
        Logger.debug(appPackage, logPrefix + "device: " + oDeviceToPair.getGroupId() + " - bRemoteRenameSupported: " + bRemoteRenameSupported);
             
        // With remote rename, no poll thread or progress dialog is started, and the screen waits
        // for the audio cue and name buttons.
        if (bRemoteRenameSupported) {
            Logger.debug(appPackage, logPrefix + "device: " + oDeviceToPair.getGroupId() + " - remote rename, so no pairing!");
        } else {
            Logger.debug(appPackage, logPrefix + "device: " + oDeviceToPair.getGroupId() + " - about to pair for rename!");
            pairDevice();
        }
    }
    
     /**
      * An existing pairing is muted and released first; otherwise the poll thread's first
      * isMainZonePaired check could report the old pairing as success.
      */
     private void pairDevice() {
        //Unpair first if needed
        if (controllerSdk.isMainZonePaired()) {
            controllerSdk.muteMainZone();
            controllerSdk.releaseZone(ZoneId.ZONE_0);
        }
        
        //start poll thread -- a progress dialog is shown until it is paired
        startPollThread();
    }

    /**
     * Repeats the remote-rename query for the current device. Supported devices get the cue
     * through AudioCueTask on a background thread; others get a different controller command
     * dispatched directly on the UI thread.
     */
    public void audioCueButtonClicked(View v) {
        Logger.info(appPackage, logPrefix + "audioCueButtonClicked()");
        DeviceGroup oDeviceToCue = mDevicesToRename.get(mCurrentIndex);
        
        boolean bRemoteRenameSupported = (Boolean) controllerSdk.dispatchCommand(4000013, new Object[] {"SDK_KEY_PLACEHOLDER", oDeviceToCue});
        Logger.debug(appPackage, logPrefix + "audioCueButtonClicked() - device: " + oDeviceToCue.getGroupId() + ", bRemoteRenameSupported: " + bRemoteRenameSupported);
        
        if (bRemoteRenameSupported) {
            AudioCueTask s = new AudioCueTask();
            s.execute(oDeviceToCue);
        } else {
            controllerSdk.dispatchCommand(4000002, new Object[] {"SDK_KEY_PLACEHOLDER", oDeviceToCue});
        }
        
        return;
    }
    
    /**
     * Clears the session's in-setup flag and opens the choose-name screen for result. It passes
     * false for renameSpeakersFromVolumePage and the current device's group id.
     */
    public void nameDeviceButtonClicked(View v) {
        Logger.info(appPackage, logPrefix + " " + "nameDeviceButtonClicked()");
        mSdk.setInSetup(false);
        
        //Send intent for choose name page to be started with the id of the current device
        Intent intent = new Intent(getApplicationContext(), SetupChooseNameActivity.class);
        intent.putExtra("renameSpeakersFromVolumePage", false);
        intent.putExtra("theIDOfTheDeviceToRename", mDevicesToRename.get(mCurrentIndex).getGroupId());
        startActivityForResult(intent, 0);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(appPackage, logPrefix + "onActivityResult called " + resultCode);
        
        super.onActivityResult(requestCode, resultCode, data);
        // 4001 is passed back to the caller and ends this screen.
        if (resultCode == 4001) {
            //menu was called from start page, so end this activity
            setResult(4001);
            finish();
        } else if (resultCode == 4002) {
            // 4002 is also passed back, but the screen stays to handle the next device. Example
            // with two devices: the first 4002 moves from index 0 to 1, marks it final and pairs
            // it; the second 4002 restores the volume and opens the success screen.
            setResult(4002);
            
            //If this was the last device, restore the saved controller value and go to the success page.
            if (mFinalDevice == true) {
                controllerSdk.setMainZoneVolume(mPreviousState);
             
                startActivityForResult(new Intent(getApplicationContext(), SetupSuccessActivity.class), 0);
            } else {
                //move on to the next device in the list
                advanceToNextDevice();
                startPairing();
            }
        }
    }

    /**
     * Back never calls super and only asks for confirmation: Cancel just dismisses, while Home and
     * key events go to NameDeviceResetDialogClickListener and NameDeviceKeyListener.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder bldg = new AlertDialog.Builder(this);
        bldg.setIcon(R.drawable.warning_icon_blue);
        bldg.setTitle(R.string.Stop_PlayFi_Setup);

        bldg.setOnKeyListener(new NameDeviceKeyListener(this));
        bldg.setNegativeButton(R.string.Home, new NameDeviceResetDialogClickListener(this));
        bldg.setPositiveButton(android.R.string.cancel, null); //Just dismiss dialog

        bldg.show();
        
        return;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug(appPackage, logPrefix + "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        
        // The activity is not recreated when this callback runs, so mLayoutListenerAdded still
        // holds and this call only logs and rereads the observer.
        configureDeviceLayout();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(appPackage, logPrefix + "onCreate()");
        // A NullPointerException from the superclass onCreate is logged and swallowed, so the
        // setup below still runs.
        try {
            super.onCreate(savedInstanceState);
        } catch (NullPointerException e) {
            Logger.error(appPackage, logPrefix + e.getMessage());
        }
        
        setContentView(R.layout.setup_activity_identify_name_device);
        
        setupToolbar();
        setupActionBar();
              
        mContext = this;
        mSdk  = AppSession.getInstance();
        mDeviceManager = SetupFacade.getInstance();
        
        mTitleText = (TextView) findViewById(R.id.text1);
        mNameDeviceButton = (Button) findViewById(R.id.button1);
        
        // The dialog must exist before startPairing, because startPollThread shows it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getText(R.string.Please_Wait));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        
        // State is reset before the list is read: index 0, not final, no forced timeout and no
        // delay flag.
        mCurrentIndex = 0;
        mDevicesToRename = mDeviceManager.getSolroviaDevices();

        mFinalDevice = false;
        mForceKill = false;
        mPairingDelayed = false;
        
         //Checks to make sure we have any devices to rename
        if ((mDevicesToRename == null) || (mDevicesToRename.size() <= 0)) {
            Logger.error(appPackage, logPrefix + "devices to rename was NULL or 0!!!");
            
            showNotFoundDialog();
        } else {
            Logger.debug(appPackage, logPrefix + "mCurrentNamingDevice: " + mCurrentIndex + ", mNumberOfDevices: " 
                            + mDevicesToRename.size() + ", mCurrentDevice: " + mDevicesToRename.get(mCurrentIndex).getGroupId() + ", mFinalDevice: " + mFinalDevice);

            // The layout listener is hooked up before the volume change; labels and pairing below
            // rely on mTitleText and mNameDeviceButton found above.
            configureDeviceLayout();
            
            //The first device is also the final device when only one is listed
            if (mDevicesToRename.size() == 1) {
                mFinalDevice = true;
            }
                    
            //Save the current controller value so it can be restored after the last device
            mPreviousState = controllerSdk.getMainZoneVolume();
            // The volume is changed only when at least one device is listed, so the empty case
            // leaves it as it was.
            controllerSdk.setMainZoneVolume(50);
            
            updateLabels(mCurrentIndex);
            // updateLabels has already shown #1 in the title, text and button before pairing for
            // the first device starts.
            startPairing();
        }
    }
    
    /**
     * Dismisses the dialog and asks the poll thread to stop. The thread is not joined, so it may
     * still finish its current pass and send one more message.
     */
    @Override
    public void onDestroy() {
        Logger.debug(appPackage, logPrefix + "onDestroy()");
        super.onDestroy();
        
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        
        if (mPollThread != null) {
            mPollThread.stopPolling();
            mPollThread = null;
        }
    }
    
    @Override
    public void onStart() {
        Logger.debug(appPackage, logPrefix + "onStart()");
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        Logger.debug(appPackage, logPrefix + "onStop()");
        super.onStop();
    }
        
    /**
     * Example: index 0 puts #1 into the action bar title, between the two explanation strings, and
     * on the name button.
     */
    private void updateLabels(int zeroIndexedPosition) {
        // Field is a zero-index
        int currentDevice_fromOne = zeroIndexedPosition+1;
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getText(R.string.Identify_And_Name_Device) + " #" + currentDevice_fromOne);
        }
        
        mTitleText.setText(getResources().getText(R.string.Audio_Cue_Explain_1) + " #" + currentDevice_fromOne + ". " + getResources().getText(R.string.Audio_Cue_Explain_2));
        mNameDeviceButton.setText(getResources().getText(R.string.Name_Device) + " #" + currentDevice_fromOne);
    }
}
