/*
 * Runs firmware updates for speakers on zone 0 of the controller. It reads the target versions
 * from asset text files and decides which devices need which update. It copies the update zips to
 * external storage and registers them with the embedded web server so devices can download them.
 * startUpdate builds paired and remote device lists and starts DeviceUpdaterThread2 for paired
 * devices, which hands over to a remote thread when it finishes; with no paired device it starts
 * the remote thread directly. The threads drive per-device state machines that send commands
 * through dispatchCommand, read status reports and mark each UpdateDevice COMPLETE, FAILURE or
 * TIMEOUT. Reports pushed through putDeviceUpdateStatus, putRecoveryResponse, addRemoteResponse
 * and setUpdateRequested land in maps shared with the threads, and initialize must run before any
 * update.
 */
package com.solrovia.playfi.sdk.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.util.Pair;

import com.solrovia.playfi.sdk.controller.ChannelKind;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceType2;
import com.solrovia.playfi.sdk.controller.PairingState;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.webserver.WebServerFacade;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide singleton: every field below is shared between the callers and whichever updater
 * thread is running. Only some accessors synchronize on this instance, so a change that adds a new
 * shared field should follow the pattern of the report maps.
 */
class PlayFiUpdateSingleton {

    /**
     * Controller used for zone muting, search pausing, pairing and every device command sent
     * through dispatchCommand; it is taken once in the constructor.
     */
    private PlayFiController mControllerSDK;
    /**
     * startUpdate sets at most one of these three fields at a time. stopUpdate terminates and
     * clears each one, and each thread compares its own field with itself at the end of run before
     * cleaning up.
     */
    private DeviceUpdaterThread mDeviceUpdaterThread;
    private DeviceUpdaterThread2 mDeviceUpdaterThread2;
    private MultiRemoteDeviceUpdaterThread mMultiRemoteUpdaterThread;

    /**
     * Set by initialize. Asset reads, storage paths, wake locks and the notification all use it,
     * so every update path needs initialize to have run first.
     */
    private Context mContext;
    private String mPlaycastUrl;
    private String mCaprica5Url;
    private boolean mUpdateServerRunning = false;

    /**
     * Target versions parsed from the asset version files. A value of -1 means the file was
     * missing or its last line did not parse; createListOfDevicesToUpdate then returns no devices,
     * so no update starts.
     */
    private int mCurrentPlayFiVersion;
    private int mSys0PlayFiVersion;
    private int mCaprica5CurrentPlayFiVersion;
    private int mCaprica5Sys0PlayFiVersion;
    /**
     * One-shot flag raised by setUpdateRequested and cleared by consumeUpdateRequest or
     * clearUpdateState. checkProgressUpdate reads the pushed statuses only while it is set, so
     * each report is looked at once.
     */
    private boolean mUpdateRequested;

    private final String logTag = "sdk - update";

    /**
     * Set by verifyUpdateFilesExist. While it is false, createListOfDevicesToUpdate returns
     * nothing and checkForUpdate on a group returns NO_UPDATE.
     */
    private boolean mExpansionFilesPresent;

    /**
     * Lower-case ids of the products whose MCU firmware can be updated. The same ids name the
     * asset version files, the copied zips, the web server keys and the entries of mMcuVersions.
     */
    private static final Set<String> mMcuProductIds;
    static {
        mMcuProductIds = new HashSet<>();
        mMcuProductIds.add("Helo1".toLowerCase());
        mMcuProductIds.add("Onkyo1".toLowerCase());
        mMcuProductIds.add("PioneerElite1".toLowerCase());
    }
    /**
     * Maps alternative lower-case product ids to a base id in mMcuProductIds, so an aliased
     * product shares the MCU files and versions of its base id.
     */
    private static final Map<String, String> productIdAliases;
    static {
        productIdAliases = new HashMap<>();
        productIdAliases.put("Helo1_OAWL_AVS".toLowerCase(), "Helo1".toLowerCase());
        productIdAliases.put("Onkyo1_AVS".toLowerCase(), "Onkyo1".toLowerCase());
        productIdAliases.put("PioneerElite1_AVS".toLowerCase(), "PioneerElite1".toLowerCase());
    }

    // MCU firmware versions shipped in the assets, keyed by product id
    private final Map<String, Pair<Integer, Integer>> mMcuVersions = new HashMap<>();

    /**
     * Holder idiom: the instance is created when getInstance first loads this nested class, and
     * JVM class initialization runs that creation once even if several threads call getInstance
     * together.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final PlayFiUpdateSingleton instance = new PlayFiUpdateSingleton();
    }

    /**
     * Set by setNotificationConfig. A null mActivityClass makes every updater thread skip starting
     * and stopping UpdateNotificationService.
     */
    private Class<?> mActivityClass;
    private int mNotificationIconRes;
    private int mNotificationTitleRes;
    private int mNotificationMessageRes;
    private Notification mNotification;
    /**
     * Held while an updater thread runs so the CPU and Wi-Fi stay up during long downloads.
     * acquireWakeLocks and releaseWakeLocks create, replace and drop them.
     */
    private PowerManager.WakeLock mWakeLock;
    private WifiManager.WifiLock mWifiLock;

    private final String logPrefix = "PlayFiUpdateSingleton - ";

    /**
     * Reports pushed from outside: status strings and recovery responses keyed by device id, and
     * ids of devices that sent a reboot response. The writers synchronize on this instance, and
     * clearUpdateState empties all three between devices.
     */
    private final HashMap<String, String> mDeviceUpdateStatuses;
    private final HashMap<String, String> mRecoveryResponses;
    private final ArrayList<String> mRespondedDeviceIds;

    public static PlayFiUpdateSingleton getInstance() {
        return PlayFiUpdateSingleton.SingletonHolder.instance;
    }

    /**
     * Must be called before the first getNotification, because that call caches the built
     * notification and later changes to these ids or the activity are not applied to it.
     */
    void setNotificationConfig(int aTitleResId, int aMessageResId, int aDrawableResId, Class<?> aActivityClass) {
        mActivityClass = aActivityClass;
        mNotificationTitleRes = aTitleResId;
        mNotificationMessageRes = aMessageResId;
        mNotificationIconRes = aDrawableResId;
    }

    /**
     * Builds the notification once and returns the cached object afterwards. It opens
     * mActivityClass with a boolean extra through a PendingIntent that replaces any earlier one
     * for request 0, and shows the configured title, message and icon on the channel named update,
     * with the message repeated as big text. It needs mContext from initialize and the ids from
     * setNotificationConfig; an id that does not resolve makes getString throw.
     */
    Notification getNotification() {
        if (mNotification != null) {
            return mNotification;
        }

        Intent fullScreenIntent = new Intent(mContext, mActivityClass);
        fullScreenIntent.putExtra("solrovia.intent.action.PLAYFI_NOTIFICATION_SESSION_TYPE_EXTRA", true);
        fullScreenIntent.setFlags(905969664);

        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(mContext, 0, fullScreenIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Resources res = mContext.getResources();
        String title = res.getString(getNotificationTitleRes());
        String message = res.getString(getNotificationMessageRes());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext.getApplicationContext(), "update");
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setSmallIcon(getNotificationIconRes());
        builder.setContentIntent(fullScreenPendingIntent);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setPriority(1);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        builder.setStyle(style);

        mNotification = builder.build();
        return mNotification;
    }

    private int getNotificationIconRes() {
        return mNotificationIconRes;
    }

    private int getNotificationTitleRes() {
        return mNotificationTitleRes;
    }

    private int getNotificationMessageRes() {
        return mNotificationMessageRes;
    }

    /**
     * States of the sequential state machines in DeviceUpdaterThread and DeviceUpdaterThread2.
     * Each one-second loop pass handles one state and picks the next, so a device moves through
     * several passes.
     */
    enum UpdaterState {
        NOT_UPDATING,
        WEB_SERVER_START_STATE,
        SELECT_DEVICE_TO_UPDATE_STATE,
        REBOOT_DEVICE_AT_START_STATE,
        CONNECT_TO_DEVICE_STATE,
        SEND_UPDATE_MESSAGE_STATE,
        PROGRESS_UPDATE_STATE,
        CLEANUP_STATE,
        SEARCH_FOR_DEVICES_STATE,
        COMPLETE_UPDATE_STATE,
        FAILURE_STATE
    }

    /**
     * Chooses the request requestRemoteUpdate sends: SYS0_UPDATE the recovery file, NORMAL_UPDATE
     * the final file, and MCU_UPDATE the MCU firmware for the device's product.
     */
    enum UpdateType {
        NORMAL_UPDATE,
        SYS0_UPDATE,
        MCU_UPDATE
    }

    /**
     * Version ranges createListOfDevicesToUpdate accepts. PAIRED and REMOTE cover disjoint ranges,
     * so no device is in both lists, while ALL takes every outdated device.
     */
    private enum UpdateListType {
        PAIRED,
        REMOTE,
        ALL
    }

    /**
     * Per-device stage in MultiRemoteDeviceUpdaterThread. A NOT_SENT value names the request to
     * send on the next pass, the matching SENT value waits for its completion, and UPDATE_COMPLETE
     * and UPDATE_FAILED are final.
     */
    enum MultiUpdateSentState {
        NOT_SENT_RECOVERY_UPDATE,
        SENT_RECOVERY_UPDATE,
        NOT_SENT_FINAL_UPDATE,
        SENT_FINAL_UPDATE,
        NOT_SENT_MCU_UPDATE,
        SENT_MCU_UPDATE,
        UPDATE_COMPLETE,
        UPDATE_FAILED
    }

    /**
     * Which thread handles remote devices; the choice is read from mUpdaterThreadType.
     */
    private enum UpdaterThreadType {
        DEVICE_UPDATER_THREAD,
        DEVICE_UPDATER_THREAD2,
        MULTI_REMOTE_DEVICE_UPDATER_THREAD
    }

    /**
     * Snapshots shown by getCombinedUpdateList when the matching thread is not running.
     * startUpdate fills both; DeviceUpdaterThread2 replaces mPairedDevices with its own list when
     * it hands over to a remote thread, and MultiRemoteDeviceUpdaterThread replaces mRemoteDevices
     * with its list when its loop ends.
     */
    private List<UpdateDevice> mPairedDevices;
    private List<UpdateDevice> mRemoteDevices;
    /**
     * Fixed to the multi-remote type, so both startUpdate and the end of DeviceUpdaterThread2
     * start MultiRemoteDeviceUpdaterThread for remote devices.
     */
    private final UpdaterThreadType mUpdaterThreadType = UpdaterThreadType.MULTI_REMOTE_DEVICE_UPDATER_THREAD;
    private List<UpdateDevice> mCombinedUpdateList;

    // The webserver uses filenames as keys when serving up files.
    private static class Files {
        /**
         * The get...Url methods append these same keys to the server's host address, so a key must
         * stay identical in registration and URL building.
         */
        static final String NORMAL_PLAYCAST = "normal/playcast.zip";
        static final String NORMAL_GC4A5 = "normal/gc4a5.zip";
        static final String NORMAL_SYSTEM5 = "normal/system5.zip";
        static final String RECOVERY_PLAYCAST = "recovery/playcast.zip";
        static final String RECOVERY_RECOVERY5 = "recovery/recovery5.zip";
    }

    /**
     * Local paths of the copied update files, filled by copyUpdateFilesToSdCard and read by
     * startHostingUpdateFiles2, which registers each path with the web server under its Files key.
     */
    private class HostedFilePaths {
        private final String playcastPath;
        private final String recoveryPlaycastPath;
        private final String system5Path;
        private final String gc4a5Path;
        private final String recovery5Path;
        /**
         * Keyed by the lower-case product id from mMcuProductIds; getMcuPath returns null for any
         * other id.
         */
        private final Map<String, String> mcuPaths;

        String getGc4a5Path() {
            return gc4a5Path;
        }

        String getSystem5Path() {
            return system5Path;
        }

        String getRecovery5Path() {
            return recovery5Path;
        }

        String getPlaycastPath() {
            return playcastPath;
        }

        String getRecoveryPlaycastPath() {
            return recoveryPlaycastPath;
        }

        private HostedFilePaths(String playcastPath, String recoveryPlaycastPath, String system5Path,
                                String gc4a5Path, String recovery5Path) {
            this.playcastPath = playcastPath;
            this.recoveryPlaycastPath = recoveryPlaycastPath;
            this.system5Path = system5Path;
            this.gc4a5Path = gc4a5Path;
            this.recovery5Path = recovery5Path;
            mcuPaths = new HashMap<>();
        }

        void putMcuPath(String productId, String path) {
            mcuPaths.put(productId, path);
        }

        String getMcuPath(String productId) {
            return mcuPaths.get(productId);
        }
    }

    /**
     * Only takes the controller singleton; everything that needs a context is left to initialize.
     */
    private PlayFiUpdateSingleton() {
        UpdateLog.logInfo(logTag, logPrefix
                + "PlayFiUpdateSingleton() object JUST created... should only ever see this once!!!");
        mControllerSDK = PlayFiController.getInstance();
        mDeviceUpdaterThread = null;
        mDeviceUpdaterThread2 = null;
        mMultiRemoteUpdaterThread = null;
        mDeviceUpdateStatuses = new HashMap<>();
        mRecoveryResponses = new HashMap<>();
        mRespondedDeviceIds = new ArrayList<>();
    }

    /**
     * Returns the live list, not a copy. The lock covers only the read of the reference, so a
     * caller that iterates must hold this instance's lock itself, as hasRemoteRespondedDevice
     * does.
     */
    private ArrayList<String> getRespondedDeviceIds() {
        synchronized (this) {
            return mRespondedDeviceIds;
        }
    }

    /**
     * Returns the live map, not a copy; entries are added by putDeviceUpdateStatus and removed by
     * clearUpdateState.
     */
    private HashMap<String, String> getDeviceUpdateStatuses() {
        synchronized (this) {
            return mDeviceUpdateStatuses;
        }
    }

    // copies update files from assets folder to SD card
    // sends update to device - sends url where to find update files
    private class DeviceUpdaterThread extends Thread {
        // flag used to terminate thread when done
        private int mKeepRunning;
        /**
         * Time of the last progress change for the current device. PROGRESS_UPDATE_STATE fails the
         * device once it is more than 180000 ms, three minutes, old.
         */
        private long mLastTimeProgressWasUpdated;
        /**
         * Only used to tell thread instances apart in the logs.
         */
        private final long mCreationTime = System.currentTimeMillis();

        private UpdateType mUpdateType;
        private UpdaterState mUpdateState;
        /**
         * Index into mUpdateList of the device being handled. It is -1 before the first selection,
         * so the selector starts its scan at index 0.
         */
        private int mCurrentDevice = -1;
        /**
         * Counts one-second passes spent in SEARCH_FOR_DEVICES_STATE; more than 360 passes, about
         * six minutes, end the run with unfinished devices marked TIMEOUT.
         */
        private int mRetries = 0;
        private List<UpdateDevice> mUpdateList = null;
        /**
         * Set by terminate(true) from stopUpdate; after the loop ends it makes run send a cancel
         * request to every device in the list.
         */
        private boolean mReceivedTerminateExternally = false;

        DeviceUpdaterThread() {}

        boolean isRunning() {
            return mKeepRunning == 1;
        }

        /**
         * Updates remote devices one at a time: a SYS0 pass over the whole list first, then a
         * NORMAL pass, with each device going through select, connect, send, progress and cleanup,
         * one state per one-second pass of the loop.
         */
        @Override
        public void run() {
            // The loop runs only while this is 1; terminate sets it to 0, which is the only way
            // the loop ends, and isDeviceUpdaterThreadRunning2 reads it.
            mKeepRunning = 1;
            UpdateLog.logDebug(logTag, logPrefix + "DeviceUpdaterThread - starting UpdaterThreadId: " + mCreationTime);

            // Taken before the ten-second wait so the phone stays awake; every early return below
            // goes through terminate, which releases the locks again.
            acquireWakeLocks();
            mRetries = 0;

            // With any paired zone, mutes zone indexes 0 to 6 and pauses search, then waits ten
            // seconds before reading device versions.
            if (mControllerSDK.getNumberOfPairedZones() > 0) {
                for (int i = 0; i < 7; i++) {
                    mControllerSDK.muteZone(mControllerSDK.getZoneForIndex(i));
                }

                mControllerSDK.pauseSearch();
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    UpdateLog.logError(logTag, logPrefix + "Thread Interrupted");
                }
            }

            // Only devices in the remote version ranges are taken. An empty list, or one whose
            // devices are all DEVICE_UNAVAILABLE, ends the thread at once.
            mUpdateList = createListOfDevicesToUpdate(UpdateListType.REMOTE);
            if (mUpdateList.size() == 0) {
                UpdateLog.logError(logTag, logPrefix + "ERROR - no devices in update list!");
                terminate(false);
                return;
            }

            // The run always starts with the SYS0 pass; SEARCH_FOR_DEVICES_STATE switches to
            // NORMAL_UPDATE once every NORMAL_UPDATE-mode device is done or has failed.
            mUpdateType = UpdateType.SYS0_UPDATE;

            // With false, every device gets NORMAL_UPDATE mode whatever its version, and every
            // state is reset to PLEASE_WAIT.
            assignUpdateTypes(mUpdateList, false);

            if (areAllDevicesUnavailable(mUpdateList)) {
                UpdateLog.logError(logTag, logPrefix + "ERROR - ALL devices in update list are IN-USE!");
                terminate(false);
                return;
            }

            mUpdateState = UpdaterState.WEB_SERVER_START_STATE;

            UpdateLog.logVerbose(logTag, logPrefix + "DeviceUpdaterThread startHostingUpdateFiles()");

            if (mControllerSDK.getLocalIpAddress().equals("0.0.0.0")) {
                mControllerSDK.startServices();
            }

            if (mControllerSDK.getLocalIpAddress().equals("0.0.0.0")) {
                UpdateLog.logError(logTag, logPrefix + "Wrong IP address = " + mControllerSDK.getLocalIpAddress());
                terminate(false);
                return;
            }
            // Copies the zips and registers them before any request is sent, because the requests
            // carry the URLs of these files.
            startHostingUpdateFiles2();

            // The notification service runs for the life of the update and is stopped by terminate
            // or at the end of run.
            if (mActivityClass != null) {
                Intent startNotificationIntent = new Intent(mContext, UpdateNotificationService.class);
                mContext.startService(startNotificationIntent);
            }

            while (mKeepRunning == 1) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    UpdateLog.logError(logTag, logPrefix + "Thread Interrupted");
                }

                UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Entering " + mUpdateState + " with mCurrentDevice = " + mCurrentDevice);

                switch (mUpdateState) {
                    case WEB_SERVER_START_STATE:
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Entering WEB_SERVER_START_STATE with mCurrentDevice = " + mCurrentDevice);
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " In WEB_SERVER_START_STATE with mCurrentDevice = " + mCurrentDevice);
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Switching State to: SELECT_DEVICE_TO_UPDATE_STATE, from: WEB_SERVER_START_STATE");
                        mUpdateState = UpdaterState.SELECT_DEVICE_TO_UPDATE_STATE;
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Exiting WEB_SERVER_START_STATE with mCurrentDevice = " + mCurrentDevice);
                        break;

                    case SELECT_DEVICE_TO_UPDATE_STATE:
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Entering SELECT_DEVICE_TO_UPDATE_STATE with mCurrentDevice = " + mCurrentDevice);

                        // The cursor is passed in so the scan continues after the last device
                        // handled instead of restarting at index 0.
                        mCurrentDevice = selectDeviceToUpdate(
                                mUpdateType,
                                mUpdateList,
                                mCurrentDevice,
                                mCurrentPlayFiVersion);

                        UpdateLog.logDebug(logTag, logPrefix + "selectDeviceToUpdate returned mCurrentDevice: " + mCurrentDevice);

                        // -1 means nothing is left in this pass and also resets the cursor, so the
                        // next selection scans from index 0 again; -2 comes only from a null list.
                        if (mCurrentDevice < 0) {
                            if (mCurrentDevice == -1) {
                                UpdateLog.logInfo(logTag, logPrefix + " " + mUpdateType + " selectDeviceToUpdate returned -1! Moving to SEARCH_FOR_DEVICES_STATE");
                                mUpdateState = UpdaterState.SEARCH_FOR_DEVICES_STATE;
                            } else if (mCurrentDevice == -2) {
                                UpdateLog.logError(logTag, logPrefix + " " + mUpdateType + " SELECT_DEVICE_TO_UPDATE_STATE - ERROR from selectDeviceToUpdate move to FAILURE_STATE");
                                mUpdateState = UpdaterState.FAILURE_STATE;
                            }
                        } else {
                            UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Switching State to: CONNECT_TO_DEVICE_STATE, from: SELECT_DEVICE_TO_UPDATE_STATE");
                            mUpdateState = UpdaterState.CONNECT_TO_DEVICE_STATE;
                        }
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Exiting SELECT_DEVICE_TO_UPDATE_STATE with mCurrentDevice = " + mCurrentDevice);
                        break;

                    case CONNECT_TO_DEVICE_STATE:
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Entering CONNECT_TO_DEVICE_STATE with mCurrentDevice = " + mCurrentDevice);
                        // No pairing happens for remote updates; this state only marks the device
                        // as connecting before the request is sent.
                        mUpdateList.get(mCurrentDevice).setUpdateState(UpdateState.CONNECTING_DEVICE_FOR_UPDATE);
                        mUpdateState = UpdaterState.SEND_UPDATE_MESSAGE_STATE;
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Exiting CONNECT_TO_DEVICE_STATE with mCurrentDevice = " + mCurrentDevice);
                        break;

                    case SEND_UPDATE_MESSAGE_STATE: {
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Entering SEND_UPDATE_MESSAGE_STATE with mCurrentDevice = " + mCurrentDevice);
                        UpdateDevice currentDevice = mUpdateList.get(mCurrentDevice);
                        // Result codes: 1 goes straight to cleanup, 3 fails the device with -669,
                        // and every other value, including 0, which is logged first, moves on to
                        // wait for progress.
                        int updateCode = requestRemoteUpdate(mUpdateType, currentDevice);
                        UpdateLog.logVerbose(logTag, logPrefix + " " + mUpdateType + " updateCode: " + updateCode);
                        if (updateCode == 0) {
                            UpdateLog.logError(logTag, logPrefix + "sendUpdateMessage returned UPDATE_REQUEST_RESULT_NONE!");
                        }
                        if (updateCode != 1) {
                            if (updateCode != 3) {
                                UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " UPDATE_REQUEST_RESULT_DOWNLOAD Switching State to: PROGRESS_UPDATE_STATE, from: SEND_UPDATE_MESSAGE_STATE");
                                mUpdateState = UpdaterState.PROGRESS_UPDATE_STATE;
                            } else {
                                currentDevice.setUpdateState(UpdateState.FAILURE);
                                currentDevice.setDownloadPercent(-669);
                                mUpdateState = UpdaterState.CLEANUP_STATE;
                            }
                        } else {
                            UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " UPDATE_REQUEST_RESULT_REBOOT Switching State to: CLEANUP_STATE, from: SEND_UPDATE_MESSAGE_STATE");
                            mUpdateState = UpdaterState.CLEANUP_STATE;
                        }
                        // Starts the three-minute progress clock from the moment the request was
                        // sent.
                        mLastTimeProgressWasUpdated = System.currentTimeMillis();
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Exiting SEND_UPDATE_MESSAGE_STATE with mCurrentDevice = " + mCurrentDevice);
                        break;
                    }

                    case PROGRESS_UPDATE_STATE: {
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Entering PROGRESS_UPDATE_STATE with mCurrentDevice = " + mCurrentDevice);
                        UpdateDevice currentDevice = mUpdateList.get(mCurrentDevice);
                        // checkRemoteProgressUpdate polls the device's status string and updates
                        // its state; true means the state or the percent moved.
                        boolean bProgressUpdated = checkRemoteProgressUpdate(currentDevice);
                        long currentTime = System.currentTimeMillis();
                        UpdateLog.logDebug(logTag, logPrefix + "PROGRESS_UPDATE_STATE - bProgressUpdated: " + bProgressUpdated + ", currentTime: " + currentTime + ", mLastTimeProgressWasUpdated: " + mLastTimeProgressWasUpdated + ", delta: " + (currentTime - mLastTimeProgressWasUpdated));

                        // Any change resets the clock. After 180000 ms without one, the device
                        // fails with -668 in the SYS0 pass or -667 otherwise, and the FAILURE
                        // check below then picks FAILURE_STATE in the same pass.
                        if (bProgressUpdated) {
                            mLastTimeProgressWasUpdated = currentTime;
                        } else if (mUpdateType == UpdateType.SYS0_UPDATE && (currentTime - mLastTimeProgressWasUpdated) > 180000L) {
                            // Recovery Update has timed out...
                            currentDevice.setUpdateState(UpdateState.FAILURE);
                            currentDevice.setDownloadPercent(-668);
                        } else if (mUpdateType != UpdateType.SYS0_UPDATE && (currentTime - mLastTimeProgressWasUpdated) > 180000L) {
                            // Normal Update has timed out...
                            currentDevice.setUpdateState(UpdateState.FAILURE);
                            currentDevice.setDownloadPercent(-667);
                        }

                        // The SYS0 step is done once the live version falls in 103800 to 104999,
                        // which also sets the device to RECOVERY_CREATED; the NORMAL step is done
                        // when the version equals mCurrentPlayFiVersion.
                        if (mUpdateType == UpdateType.SYS0_UPDATE) {
                            if (isRecoveryCompleted(currentDevice, 103800, 104999)) {
                                UpdateLog.logError(logTag, logPrefix + " " + mUpdateType + " recovery completion detected!");
                                UpdateLog.logError(logTag, logPrefix + " " + mUpdateType + " Switching State to: CLEANUP_STATE, from: PROGRESS_UPDATE_STATE");
                                mUpdateState = UpdaterState.CLEANUP_STATE;
                            }
                        } else if (mUpdateType == UpdateType.NORMAL_UPDATE) {
                            if (isUpdateCompleted(currentDevice, mCurrentPlayFiVersion, false)) {
                                UpdateLog.logError(logTag, logPrefix + " " + mUpdateType + " recovery completion detected!");
                                UpdateLog.logError(logTag, logPrefix + " " + mUpdateType + " Switching State to: CLEANUP_STATE, from: PROGRESS_UPDATE_STATE");
                                mUpdateState = UpdaterState.CLEANUP_STATE;
                            }
                        }

                        if (currentDevice.getState() == UpdateState.FAILURE) {
                            UpdateLog.logError(logTag, logPrefix + " " + mUpdateType + " Received FAILURE message from speaker!");
                            UpdateLog.logError(logTag, logPrefix + " " + mUpdateType + " Switching State to: FAILURE_STATE, from: PROGRESS_UPDATE_STATE");
                            mUpdateState = UpdaterState.FAILURE_STATE;
                        }

                        // A status naming a later install step also ends the wait for this device.
                        // This check runs last, so when it matches it decides the next state.
                        String status = getDeviceStatusString(currentDevice.getDeviceGroup());
                        if (status != null && (status.contains("Verifying") || status.contains("Installing")
                                || status.contains("Install Complete") || status.contains("Rebooting"))) {
                            UpdateLog.logError(logTag, logPrefix + " " + mUpdateType + " Reboot Status detected!");
                            UpdateLog.logError(logTag, logPrefix + " " + mUpdateType + " Switching State to: CLEANUP_STATE, from: PROGRESS_UPDATE_STATE");
                            mUpdateState = UpdaterState.CLEANUP_STATE;
                        }
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Exiting PROGRESS_UPDATE_STATE with mCurrentDevice = " + mCurrentDevice);
                        break;
                    }

                    case CLEANUP_STATE:
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Entering CLEANUP_STATE with mCurrentDevice = " + mCurrentDevice);
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " cleaning common update variables in CLEANUP_STATE");
                        // Drops the pushed reports before the next device so none of them is read
                        // for it.
                        clearUpdateState();
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Switching State to: SELECT_DEVICE_TO_UPDATE_STATE, from: CLEANUP_STATE");
                        mUpdateState = UpdaterState.SELECT_DEVICE_TO_UPDATE_STATE;
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Exiting CLEANUP_STATE with mCurrentDevice = " + mCurrentDevice);
                        break;

                    case SEARCH_FOR_DEVICES_STATE:
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Entering SEARCH_FOR_DEVICES_STATE with mCurrentDevice = " + mCurrentDevice);
                        // Ends the run when every device is unavailable, failed or failed to
                        // initialize, so none could still update.
                        if (areAllDevicesUnavailableOrFailed(mUpdateList)) {
                            UpdateLog.logError(logTag, logPrefix + " " + mUpdateType + " All devices show failure!!! Terminating!!!");
                            terminate(false);
                        } else if (areAllUpdatedOrFailed(mUpdateType, mUpdateList)) {
                            mRetries = 0;
                            switch (mUpdateType) {
                                case SYS0_UPDATE:
                                    UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Switching TYPE to: NORMAL_UPDATE, from: SYS0_UPDATE");
                                    mUpdateType = UpdateType.NORMAL_UPDATE;
                                    mUpdateState = UpdaterState.WEB_SERVER_START_STATE;
                                    UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Switching STATE to: WEB_SERVER_START_STATE, from: SEARCH_FOR_DEVICES_STATE");
                                    break;
                                case NORMAL_UPDATE:
                                    UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Switching State to: COMPLETE_UPDATE_STATE, from: SEARCH_FOR_DEVICES_STATE");
                                    mUpdateState = UpdaterState.COMPLETE_UPDATE_STATE;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // Reaching this branch means some device is still pending but none can
                            // be selected, so the thread waits one more second.
                            mRetries++;

                            UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " SEARCH_FOR_DEVICES_STATE counting timeout = " + mRetries);

                            // check for time out
                            if (mRetries > 360) {
                                UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " SEARCH_FOR_DEVICES_STATE Passed Timeout!! Terminating!");

                                // On timeout, every device not already COMPLETE, FAILURE,
                                // DEVICE_UNAVAILABLE or UPDATE_FAILED_TO_INITIALIZE is marked
                                // TIMEOUT before terminate.
                                for (UpdateDevice updateDevice : mUpdateList) {
                                    if (updateDevice != null) {
                                        if (updateDevice.getState() != UpdateState.COMPLETE
                                                && updateDevice.getState() != UpdateState.FAILURE
                                                && updateDevice.getState() != UpdateState.DEVICE_UNAVAILABLE
                                                && updateDevice.getState() != UpdateState.UPDATE_FAILED_TO_INITIALIZE) {
                                            updateDevice.setUpdateState(UpdateState.TIMEOUT);
                                        }
                                    }
                                }

                                terminate(false);
                            } else {
                                // Otherwise the current count is stored on each unfinished device
                                // through setRetryCount.
                                for (UpdateDevice updateDevice : mUpdateList) {
                                    if (updateDevice != null) {
                                        if (updateDevice.getState() != UpdateState.COMPLETE
                                                && updateDevice.getState() != UpdateState.FAILURE
                                                && updateDevice.getState() != UpdateState.DEVICE_UNAVAILABLE
                                                && updateDevice.getState() != UpdateState.UPDATE_FAILED_TO_INITIALIZE) {
                                            updateDevice.setRetryCount(mRetries);
                                        }
                                    }
                                }
                            }

                            // Every 30 passes, about 30 seconds, search is paused again while
                            // waiting.
                            if (mRetries % 30 == 0) {
                                mControllerSDK.pauseSearch();
                            }
                        }
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Exiting SEARCH_FOR_DEVICES_STATE with mCurrentDevice = " + mCurrentDevice);
                        break;

                    case COMPLETE_UPDATE_STATE:
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Entering COMPLETE_UPDATE_STATE with mCurrentDevice = " + mCurrentDevice);
                        // Reached only after the NORMAL pass finishes; terminate stops the loop
                        // after this pass.
                        terminate(false);
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Exiting COMPLETE_UPDATE_STATE with mCurrentDevice = " + mCurrentDevice);
                        break;

                    case FAILURE_STATE:
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Entering FAILURE_STATE with mCurrentDevice = " + mCurrentDevice);
                        // Marks the current device failed; the next selection resumes with the
                        // device after it.
                        mUpdateList.get(mCurrentDevice).setUpdateState(UpdateState.FAILURE);

                        // go back to select device state
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Switching State to: SELECT_DEVICE_TO_UPDATE_STATE, from: FAILURE_STATE");
                        mUpdateState = UpdaterState.SELECT_DEVICE_TO_UPDATE_STATE;

                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " cleaning common update variables in FAILURE_STATE");
                        clearUpdateState();
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Exiting FAILURE_STATE with mCurrentDevice = " + mCurrentDevice);
                        break;

                    default:
                        break;
                }

                // Runs after every state: any device whose live version now equals
                // mCurrentPlayFiVersion is marked COMPLETE, whatever state it was in.
                checkIfUpdateComplete(mUpdateList, mCurrentPlayFiVersion);

                if (mUpdateType == UpdateType.SYS0_UPDATE) {
                    UpdateLog.logDebug(logTag, logPrefix + "mUpdateType is SYS0_UPDATE; about to call checkIfRecoveryCompleted");
                    // During the SYS0 pass, any device whose live version is in 103800 to 104999
                    // is marked RECOVERY_CREATED, not only the one being handled.
                    checkIfRecoveryCompleted(mUpdateList, 103800, 104999);
                }
            }

            // A thread stopped by stopUpdate or replaced by a newer update was already cleaned up
            // by terminate, and must not touch the current update's locks or files.
            if (mDeviceUpdaterThread == this) {
                releaseWakeLocks();
                stopHostingUpdateFiles2();
                if (mActivityClass != null) {
                    Intent stopNotificationIntent = new Intent(mContext, UpdateNotificationService.class);
                    mContext.stopService(stopNotificationIntent);
                }

                UpdateLog.logDebug(logTag, logPrefix + "cleaning common update variables at end of thread");
                clearUpdateState();
            }

            UpdateLog.logDebug(logTag, logPrefix + "DeviceUpdaterThread - terminating UpdaterThreadId: " + mCreationTime);

            // Cancel requests go out only after the loop has ended, so a stopUpdate call reaches
            // the devices up to one loop pause later.
            if (mReceivedTerminateExternally) {
                for (UpdateDevice updateDevice : mUpdateList) {
                    UpdateLog.logWarning(logTag, logPrefix + "requesting remote cancel update on " + updateDevice.getName() + ", id: " + updateDevice.getAddress());
                    cancelRemoteUpdate(updateDevice.getDeviceGroup());
                }
            }
        }

        /**
         * Returns the live list so getCombinedUpdateList can show current states; it is null until
         * run builds it.
         */
        List<UpdateDevice> getUpdateList() {
            return mUpdateList;
        }

        /**
         * Releases the shared resources at once and stops the loop after its current pass. It is
         * called from this thread or from stopUpdate on another thread.
         */
        public void terminate(boolean terminatedExternally) {
            UpdateLog.logInfo(logTag, "DeviceUpdaterThread terminated! - terminatedExternally" + terminatedExternally);
            mReceivedTerminateExternally = terminatedExternally;

            releaseWakeLocks();
            stopHostingUpdateFiles2();
            if (mActivityClass != null) {
                Intent stopNotificationIntent = new Intent(mContext, UpdateNotificationService.class);
                mContext.stopService(stopNotificationIntent);
            }

            UpdateLog.logDebug(logTag, logPrefix + "cleaning common update variables in terminate()");
            clearUpdateState();
            mKeepRunning = 0;
        }
    }

    // copies update files from assets folder to SD card
    // sends update to paired devices - sends url where to find update files
    private class DeviceUpdaterThread2 extends Thread {
        // flag used to terminate thread when done
        private int mKeepRunning;
        /**
         * Time of the last progress change; as in DeviceUpdaterThread, 180000 ms without one fails
         * the device.
         */
        private long mLastTimeProgressWasUpdated;
        private final long mCreationTime = System.currentTimeMillis();

        private UpdateType mUpdateType;
        private UpdaterState mUpdateState;
        /**
         * Index of the device being handled; -1 makes the first selection start at index 0.
         */
        private int mCurrentDevice = -1;
        private int mRetries = 0;
        private List<UpdateDevice> mUpdateList = null;

        DeviceUpdaterThread2() {}

        boolean isRunning() {
            return mKeepRunning == 1;
        }

        /**
         * Unlike the remote threads it sends no cancel requests; it releases the shared resources
         * and stops the loop after its current pass.
         */
        public void terminate() {
            UpdateLog.logInfo(logTag, "DeviceUpdaterThread2 terminated!");

            releaseWakeLocks();
            stopHostingUpdateFiles2();
            if (mActivityClass != null) {
                Intent stopNotificationIntent = new Intent(mContext, UpdateNotificationService.class);
                mContext.stopService(stopNotificationIntent);
            }

            UpdateLog.logDebug(logTag, logPrefix + "cleaning common update variables in terminate()");
            clearUpdateState();

            mKeepRunning = 0;
        }

        /**
         * Updates paired devices one at a time. Each is paired on zone 0 through the update
         * channel, sent the update command and followed through the statuses pushed into the
         * shared maps, and a device in RECOVERY_UPDATE mode goes round twice, first recovery and
         * then normal. When done, it starts the remote thread if any device still needs a remote
         * update.
         */
        @Override
        public void run() {
            boolean remoteUpdateExists = true;
            mKeepRunning = 1;
            UpdateLog.logDebug(logTag, logPrefix + "DeviceUpdaterThread2 - starting UpdaterThreadId: " + mCreationTime);

            acquireWakeLocks();
            mRetries = 0;

            if (mControllerSDK.getNumberOfPairedZones() > 0) {
                for (int i = 0; i < 7; i++) {
                    mControllerSDK.muteZone(mControllerSDK.getZoneForIndex(i));
                }
                mControllerSDK.pauseSearch();
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    UpdateLog.logError(logTag, logPrefix + "Thread Interrupted");
                }
            }

            // Only devices in the paired version ranges; an empty list ends the thread at once.
            mUpdateList = createListOfDevicesToUpdate(UpdateListType.PAIRED);
            if (mUpdateList.size() == 0) {
                UpdateLog.logError(logTag, logPrefix + "ERROR - no devices in update list!");
                terminate();
                return;
            }

            // With true, devices outside the recovery range (50104001 to 50108255 for CAPRICA5,
            // 103800 to 104999 otherwise) get RECOVERY_UPDATE mode, so they take recovery before
            // the normal update.
            assignUpdateTypes(mUpdateList, true);

            if (areAllDevicesUnavailable(mUpdateList)) {
                UpdateLog.logError(logTag, logPrefix + "ERROR - ALL devices in update list are IN-USE!");
                terminate();
                return;
            }

            // Starts with selection rather than hosting, because in this thread
            // WEB_SERVER_START_STATE sets the update type for the device just chosen.
            mUpdateState = UpdaterState.SELECT_DEVICE_TO_UPDATE_STATE;

            UpdateLog.logVerbose(logTag, logPrefix + "DeviceUpdaterThread2 startHostingUpdateFiles()");

            if (mControllerSDK.getLocalIpAddress().equals("0.0.0.0")) {
                mControllerSDK.startServices();
            }

            if (mControllerSDK.getLocalIpAddress().equals("0.0.0.0")) {
                UpdateLog.logError(logTag, logPrefix + "Wrong IP address = " + mControllerSDK.getLocalIpAddress());
                terminate();
                return;
            }

            startHostingUpdateFiles2();

            if (mActivityClass != null) {
                Intent startNotificationIntent = new Intent(mContext, UpdateNotificationService.class);
                mContext.startService(startNotificationIntent);
            }

            while (mKeepRunning == 1) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    UpdateLog.logError(logTag, logPrefix + "Thread Interrupted");
                }

                UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Entering " + mUpdateState + " with mCurrentDevice = " + mCurrentDevice);

                switch (mUpdateState) {
                    case WEB_SERVER_START_STATE: {
                        // The update type follows the chosen device's mode; a mode other than
                        // these two keeps the previous type.
                        UpdateMode type = mUpdateList.get(mCurrentDevice).getMode();
                        switch (type) {
                            case NORMAL_UPDATE:
                                mUpdateType = UpdateType.NORMAL_UPDATE;
                                break;
                            case RECOVERY_UPDATE:
                                mUpdateType = UpdateType.SYS0_UPDATE;
                                break;
                            default:
                                break;
                        }

                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " In WEB_SERVER_START_STATE with mCurrentDevice = " + mCurrentDevice);
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Switching State to: CONNECT_TO_DEVICE_STATE, from: WEB_SERVER_START_STATE");
                        mUpdateState = UpdaterState.CONNECT_TO_DEVICE_STATE;
                        break;
                    }

                    case SELECT_DEVICE_TO_UPDATE_STATE:
                        // Picks the next device after the cursor that is not in a final state and
                        // whose live version differs from mCurrentPlayFiVersion.
                        mCurrentDevice = selectNextDeviceToUpdate(
                                mUpdateList,
                                mCurrentDevice,
                                mCurrentPlayFiVersion);

                        UpdateLog.logDebug(logTag, logPrefix + "selectNextDeviceToUpdate returned mCurrentDevice: " + mCurrentDevice);

                        // -1 means the end of the list and sends the thread to search; -2 comes
                        // only from a null list.
                        if (mCurrentDevice < 0) {
                            if (mCurrentDevice == -1) {
                                UpdateLog.logInfo(logTag, logPrefix + " " + mUpdateType + " selectDeviceToUpdate returned -1! Moving to SEARCH_FOR_DEVICES_STATE");
                                mUpdateState = UpdaterState.SEARCH_FOR_DEVICES_STATE;
                                break;
                            }
                            if (mCurrentDevice == -2) {
                                UpdateLog.logError(logTag, logPrefix + " " + mUpdateType + " SELECT_DEVICE_TO_UPDATE_STATE - ERROR from selectDeviceToUpdate move to FAILURE_STATE");
                                mUpdateState = UpdaterState.FAILURE_STATE;
                            }
                            break;
                        }
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Switching State to: WEB_SERVER_START_STATE, from: SELECT_DEVICE_TO_UPDATE_STATE");
                        mUpdateState = UpdaterState.WEB_SERVER_START_STATE;
                        break;

                    case CONNECT_TO_DEVICE_STATE:
                        // Pairing is tried twice, ten seconds apart; a second failure sends the
                        // device to FAILURE_STATE.
                        mUpdateList.get(mCurrentDevice).setUpdateState(UpdateState.CONNECTING_DEVICE_FOR_UPDATE);

                        if (!pairForUpdate(mUpdateList.get(mCurrentDevice))) {
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                UpdateLog.logError(logTag, logPrefix + "Thread Interrupted");
                            }

                            if (!pairForUpdate(mUpdateList.get(mCurrentDevice))) {
                                UpdateLog.logError(logTag, logPrefix + " " + mUpdateType + " Switching State to: FAILURE_STATE, from: CONNECT_TO_DEVICE_STATE");
                                mUpdateState = UpdaterState.FAILURE_STATE;
                                break;
                            }
                        }

                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Switching State to: SEND_UPDATE_MESSAGE_STATE, from: CONNECT_TO_DEVICE_STATE");
                        mUpdateState = UpdaterState.SEND_UPDATE_MESSAGE_STATE;
                        break;

                    case SEND_UPDATE_MESSAGE_STATE:
                        // A false result is only logged; the state moves to progress either way
                        // and the three-minute clock starts.
                        if (!sendUpdateMessage(mUpdateType, mUpdateList.get(mCurrentDevice))) {
                            UpdateLog.logError(logTag, logPrefix + "sendUpdateMessage returned FALSE!");
                        }

                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Switching State to: PROGRESS_UPDATE_STATE, from: SEND_UPDATE_MESSAGE_STATE");
                        mUpdateState = UpdaterState.PROGRESS_UPDATE_STATE;
                        mLastTimeProgressWasUpdated = System.currentTimeMillis();
                        break;

                    case PROGRESS_UPDATE_STATE: {
                        UpdateDevice currentDevice = mUpdateList.get(mCurrentDevice);
                        // Reads the status pushed for this device, and only when a new report has
                        // been flagged through setUpdateRequested.
                        boolean bProgressUpdated = checkProgressUpdate(currentDevice);
                        long currentTime = System.currentTimeMillis();
                        UpdateLog.logDebug(logTag, logPrefix + "PROGRESS_UPDATE_STATE - bProgressUpdated: " + bProgressUpdated + ", currentTime: " + currentTime + ", mLastTimeProgressWasUpdated: " + mLastTimeProgressWasUpdated + ", delta: " + (currentTime - mLastTimeProgressWasUpdated));

                        // Any change resets the clock; after 180000 ms without one, the device
                        // fails with -668 in the SYS0 step or -667 otherwise.
                        if (bProgressUpdated) {
                            mLastTimeProgressWasUpdated = currentTime;
                        } else if (mUpdateType == UpdateType.SYS0_UPDATE && (currentTime - mLastTimeProgressWasUpdated) > 180000L) {
                            // Recovery Update has timed out...
                            currentDevice.setUpdateState(UpdateState.FAILURE);
                            currentDevice.setDownloadPercent(-668);
                        } else if (mUpdateType != UpdateType.SYS0_UPDATE && (currentTime - mLastTimeProgressWasUpdated) > 180000L) {
                            // Normal Update has timed out...
                            currentDevice.setUpdateState(UpdateState.FAILURE);
                            currentDevice.setDownloadPercent(-667);
                        }

                        // In the SYS0 step, a pushed recovery response other than exactly success
                        // fails the device. A success is only logged; the move to cleanup comes
                        // from the reboot response below.
                        if (mUpdateType == UpdateType.SYS0_UPDATE) {
                            // check for the recovery update response
                            String recoveryStatus = getRecoveryResponseMessage(currentDevice.getDeviceId());
                            if (recoveryStatus != null) {
                                if (isSuccessStatus(recoveryStatus)) {
                                    UpdateLog.logVerbose(logTag, logPrefix + " " + mUpdateType + " SYS0 (Recovery) SUCCESS!");
                                } else {
                                    UpdateLog.logError(logTag, logPrefix + " " + mUpdateType + " SYS0 (Recovery) Failed!");
                                    UpdateLog.logError(logTag, logPrefix + " " + mUpdateType + " Switching State to: FAILURE_STATE, from: PROGRESS_UPDATE_STATE");
                                    mUpdateState = UpdaterState.FAILURE_STATE;
                                }
                            }
                        }

                        // check device
                        if (currentDevice.getState() == UpdateState.FAILURE) {
                            UpdateLog.logError(logTag, logPrefix + " " + mUpdateType + " Received FAILURE message from speaker!");
                            UpdateLog.logError(logTag, logPrefix + " " + mUpdateType + " Switching State to: FAILURE_STATE, from: PROGRESS_UPDATE_STATE");
                            mUpdateState = UpdaterState.FAILURE_STATE;
                        } else if (hasRemoteRespondedDevice(currentDevice)) {
                            UpdateLog.logError(logTag, logPrefix + " " + mUpdateType + " Reboot Response received!");
                            UpdateLog.logError(logTag, logPrefix + " " + mUpdateType + " Switching State to: CLEANUP_STATE, from: PROGRESS_UPDATE_STATE");
                            mUpdateState = UpdaterState.CLEANUP_STATE;
                            mUpdateList.get(mCurrentDevice).setUpdateState(UpdateState.REBOOTING);
                        }
                        break;
                    }

                    case CLEANUP_STATE: {
                        // Mutes zone 0, pauses search and waits ten seconds before the next step,
                        // so the paired zone is released before another device is handled.
                        mControllerSDK.muteZone(ZoneId.ZONE_0);
                        mControllerSDK.pauseSearch();

                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            UpdateLog.logError(logTag, logPrefix + "Thread Interrupted");
                        }

                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " cleaning common update variables in CLEANUP_STATE");
                        clearUpdateState();

                        // The mode is read before the change below, so the reboot wait that
                        // follows still polls for the recovery range.
                        UpdateMode type = mUpdateList.get(mCurrentDevice).getMode();
                        boolean bTerminate;
                        switch (type) {
                            case NORMAL_UPDATE:
                                // A finished normal update moves on to the next device.
                                mUpdateState = UpdaterState.SELECT_DEVICE_TO_UPDATE_STATE;
                                bTerminate = false;
                                break;
                            case RECOVERY_UPDATE:
                                UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Switching TYPE to: NORMAL_UPDATE, from: SYS0_UPDATE");
                                // The same device is switched to NORMAL_UPDATE and sent back to
                                // WEB_SERVER_START_STATE without moving the cursor, so it gets the
                                // normal update next.
                                mUpdateList.get(mCurrentDevice).setCurrentUpdateType(UpdateMode.NORMAL_UPDATE);
                                mUpdateState = UpdaterState.WEB_SERVER_START_STATE;
                                // falls through: wait for the device to reboot into recovery
                            default:
                                // Any other mode also waits, but only RECOVERY_UPDATE polls the
                                // version, so that case always ends in FAILURE_STATE.
                                bTerminate = true;
                                break;
                        }

                        if (bTerminate) {
                            // wait to see if the device reboots with new code
                            UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " In CLEANUP_STATE; going to wait for device to finish reboot. Sleep time: 60000");
                            try {
                                // Waits 60 s, then polls once a second up to 180 times for the
                                // live version to reach 103800 to 104999, about 240 s in all.
                                Thread.sleep(60000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            boolean found = false;
                            for (int i = 0; i < 180; i++) {

                                UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " CLEANUP_STATE loop for WAIT_FOR_DEVICE_REBOOT. i = " + i);

                                if (type == UpdateMode.RECOVERY_UPDATE) {
                                    found = isRecoveryCompleted(mUpdateList.get(mCurrentDevice), 103800, 104999);
                                }

                                if (found) {
                                    break;
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            // A device that never reports a recovery version is failed, and
                            // selection continues with the next device.
                            if (!found) {
                                UpdateLog.logError(logTag, logPrefix + " " + mUpdateType + " Device not found after reboot! Waited 240 for device " + mCurrentDevice);
                                UpdateLog.logError(logTag, logPrefix + " " + mUpdateType + " Switching State to: FAILURE_STATE, from: CLEANUP_STATE");
                                mUpdateState = UpdaterState.FAILURE_STATE;
                            }
                        }

                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Switching State to: " + mUpdateState + ", from: CLEANUP_STATE");
                        break;
                    }

                    case SEARCH_FOR_DEVICES_STATE:
                        // Ends the run when no device is left that could still update.
                        if (areAllDevicesUnavailableOrFailed(mUpdateList)) {
                            UpdateLog.logError(logTag, logPrefix + " " + mUpdateType + " All devices show failure!!! Terminating!!!");
                            terminate();
                            break;
                        }

                        // Completion counts only NORMAL_UPDATE-mode devices; a device that
                        // finished recovery is already back in that mode.
                        if (areAllUpdatedOrFailed(mUpdateType, mUpdateList)) {
                            mRetries = 0;
                            UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + "completed with areAllUpdatedOrFailed");
                            UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Switching State to: COMPLETE_UPDATE_STATE, from: SEARCH_FOR_DEVICES_STATE");
                            mUpdateState = UpdaterState.COMPLETE_UPDATE_STATE;
                            break;
                        }

                        // Counts one-second passes; more than 360, about six minutes, end the run
                        // with unfinished devices marked TIMEOUT.
                        mRetries++;

                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " SEARCH_FOR_DEVICES_STATE counting timeout = " + mRetries);

                        // check for time out
                        if (mRetries > 360) {
                            UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " SEARCH_FOR_DEVICES_STATE Passed Timeout!! Terminating!");

                            for (UpdateDevice updateDevice : mUpdateList) {
                                if (updateDevice != null) {
                                    if (updateDevice.getState() != UpdateState.COMPLETE
                                            && updateDevice.getState() != UpdateState.FAILURE
                                            && updateDevice.getState() != UpdateState.DEVICE_UNAVAILABLE
                                            && updateDevice.getState() != UpdateState.UPDATE_FAILED_TO_INITIALIZE) {
                                        updateDevice.setUpdateState(UpdateState.TIMEOUT);
                                    }
                                }
                            }

                            terminate();
                        } else {
                            for (UpdateDevice updateDevice : mUpdateList) {
                                if (updateDevice != null) {
                                    if (updateDevice.getState() != UpdateState.COMPLETE
                                            && updateDevice.getState() != UpdateState.FAILURE
                                            && updateDevice.getState() != UpdateState.DEVICE_UNAVAILABLE
                                            && updateDevice.getState() != UpdateState.UPDATE_FAILED_TO_INITIALIZE) {
                                        updateDevice.setRetryCount(mRetries);
                                    }
                                }
                            }
                        }

                        // Every 30 passes, about 30 seconds, search is paused again while waiting.
                        if (mRetries % 30 == 0) {
                            mControllerSDK.pauseSearch();
                        }
                        break;

                    case COMPLETE_UPDATE_STATE:
                        terminate();
                        break;

                    case FAILURE_STATE:
                        // Marks the device failed, mutes zone 0, pauses search and waits ten
                        // seconds before clearing the reports and selecting the next device.
                        mUpdateList.get(mCurrentDevice).setUpdateState(UpdateState.FAILURE);

                        // go back to select device state
                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Switching State to: SELECT_DEVICE_TO_UPDATE_STATE, from: FAILURE_STATE");
                        mUpdateState = UpdaterState.SELECT_DEVICE_TO_UPDATE_STATE;

                        mControllerSDK.muteZone(ZoneId.ZONE_0);
                        mControllerSDK.pauseSearch();

                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            UpdateLog.logError(logTag, logPrefix + "Thread Interrupted");
                        }

                        UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " cleaning common update variables in FAILURE_STATE");
                        clearUpdateState();
                        break;

                    default:
                        break;
                }

                UpdateLog.logDebug(logTag, logPrefix + " " + mUpdateType + " Exiting with " + mUpdateState + " with mCurrentDevice = " + mCurrentDevice);

                // Any device whose live version now equals mCurrentPlayFiVersion is marked
                // COMPLETE after each pass.
                checkIfUpdateComplete(mUpdateList, mCurrentPlayFiVersion);
            }

            // A thread stopped by stopUpdate or replaced by a newer update was already cleaned up
            // by terminate, and must not touch the current update's locks, files or threads.
            if (mDeviceUpdaterThread2 != this) {
                return;
            }

            releaseWakeLocks();
            stopHostingUpdateFiles2();
            if (mActivityClass != null) {
                Intent stopNotificationIntent = new Intent(mContext, UpdateNotificationService.class);
                mContext.stopService(stopNotificationIntent);
            }

            UpdateLog.logDebug(logTag, logPrefix + "cleaning common update variables at end of thread");
            clearUpdateState();

            UpdateLog.logDebug(logTag, logPrefix + "DeviceUpdaterThread2 - terminating UpdaterThreadId: " + mCreationTime);

            // the remote update thread runs after the paired update thread, if anything needs a remote update
            if (createListOfDevicesToUpdate(UpdateListType.REMOTE).size() <= 0) {
                remoteUpdateExists = false;
            }
            UpdateLog.logDebug(logTag, logPrefix + "DeviceUpdaterThread2 - terminating remoteUpdateExists: " + remoteUpdateExists);

            if (remoteUpdateExists) {
                // Keeps this thread's final list as the paired snapshot, because
                // getCombinedUpdateList reads the snapshot once this thread is no longer running.
                mPairedDevices = getUpdateList();

                // mUpdaterThreadType is fixed, so this always starts
                // MultiRemoteDeviceUpdaterThread.
                if (mUpdaterThreadType == UpdaterThreadType.MULTI_REMOTE_DEVICE_UPDATER_THREAD) {
                    mMultiRemoteUpdaterThread = new MultiRemoteDeviceUpdaterThread();
                    mMultiRemoteUpdaterThread.start();
                } else {
                    mDeviceUpdaterThread = new DeviceUpdaterThread();
                    mDeviceUpdaterThread.start();
                }
            }
        }

        List<UpdateDevice> getUpdateList() {
            return mUpdateList;
        }
    }

    // sends remote update messages to all devices of the update list at once
    private class MultiRemoteDeviceUpdaterThread extends Thread {
        // flag used to terminate thread when done
        private int mKeepRunning;
        private final long mCreationTime = System.currentTimeMillis();
        /**
         * Final and never null, so getMultiUpdateList can be called at any time; run refills it
         * from the remote list.
         */
        private final List<UpdateDevice> mUpdateList = new ArrayList<>();
        /**
         * Stage and time of the last stage change or progress for each device, both keyed by
         * device address. checkAllDeviceTimeout fails a device 360000 ms, six minutes, after that
         * time.
         */
        private final Map<String, MultiUpdateSentState> mMultiUpdateSentStates = new HashMap<>();
        private final Map<String, Long> mMultiUpdateStartTimes = new HashMap<>();
        private boolean mReceivedTerminateExternally = false;

        MultiRemoteDeviceUpdaterThread() {}

        /**
         * Reports each device that ended in FAILURE, UPDATE_FAILED_TO_INITIALIZE,
         * DEVICE_UNAVAILABLE or TIMEOUT as an UpdateException with its address, state, starting
         * firmware, mode, progress or error code, stage and time since its last change.
         */
        private void logFailedDevices() {
            for (UpdateDevice updateDevice : mUpdateList) {
                UpdateState currentUpdateState = updateDevice.getState();
                if (currentUpdateState != UpdateState.FAILURE
                        && currentUpdateState != UpdateState.UPDATE_FAILED_TO_INITIALIZE
                        && currentUpdateState != UpdateState.DEVICE_UNAVAILABLE
                        && currentUpdateState != UpdateState.TIMEOUT) {
                    continue;
                }
                MultiUpdateSentState multiUpdateSentState = mMultiUpdateSentStates.get(updateDevice.getAddress());
                long timeoutStartTime = mMultiUpdateStartTimes.get(updateDevice.getAddress()).longValue();
                long timeoutValue = System.currentTimeMillis() - timeoutStartTime;
                UpdateLog.logException(
                        new UpdateException(String.format("Device ID: %s, Update Status: %s, Original Caprica: %s, Update Type: %s, Download Percentage (Error code): %s, multiUpdateSentEnum: %s, timeoutValue: %s",
                                updateDevice.getAddress(), currentUpdateState, updateDevice.getFirmwareVersion(), updateDevice.getMode(),
                                Integer.valueOf(updateDevice.getProgress()), multiUpdateSentState, Long.valueOf(timeoutValue))));
            }
        }

        boolean isRunning() {
            return mKeepRunning == 1;
        }

        /**
         * Updates all remote devices in parallel. Every two seconds it sends any due request,
         * polls each device's status, advances stages on completion and fails stalled devices; it
         * ends when every device is complete or failed.
         */
        @Override
        public void run() {
            mKeepRunning = 1;
            UpdateLog.logDebug(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - starting UpdaterThreadId: " + mCreationTime);

            acquireWakeLocks();
            // Only devices in the remote version ranges; an empty list ends the thread at once.
            List<UpdateDevice> multiRemoteDeviceUpdaterList = createListOfDevicesToUpdate(UpdateListType.REMOTE);
            if (multiRemoteDeviceUpdaterList.size() == 0) {
                UpdateLog.logError(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - ERROR - no devices in update list!");
                terminate(false);
                return;
            }

            mUpdateList.clear();
            mUpdateList.addAll(multiRemoteDeviceUpdaterList);

            // Each device gets its first stage from its starting firmware. A version already in
            // the recovery range (50104001 to 50108255 for CAPRICA5, 103800 to 104999 otherwise)
            // goes straight to the final update, an older one starts with recovery, and a current
            // non-CAPRICA5 device that needs only MCU firmware starts with the MCU update. With a
            // target of 700155, 104500 starts at NOT_SENT_FINAL_UPDATE and 300000 at
            // NOT_SENT_RECOVERY_UPDATE.
            for (UpdateDevice updateDevice : mUpdateList) {
                mMultiUpdateStartTimes.put(updateDevice.getAddress(), System.currentTimeMillis());
                if (updateDevice.getCurrentDeviceModel() == DeviceModel.CAPRICA5) {
                    int updateCaprica = parseVersion(extractDigits(updateDevice.getFirmwareVersion()));
                    if (updateCaprica <= 50108255 && updateCaprica >= 50104001) {
                        mMultiUpdateSentStates.put(updateDevice.getAddress(), MultiUpdateSentState.NOT_SENT_FINAL_UPDATE);
                    } else if (updateCaprica < mCaprica5CurrentPlayFiVersion) {
                        mMultiUpdateSentStates.put(updateDevice.getAddress(), MultiUpdateSentState.NOT_SENT_RECOVERY_UPDATE);
                    }
                } else {
                    int updateCaprica = parseVersion(extractDigits(updateDevice.getFirmwareVersion()));
                    if (updateCaprica <= 104999 && updateCaprica >= 103800) {
                        mMultiUpdateSentStates.put(updateDevice.getAddress(), MultiUpdateSentState.NOT_SENT_FINAL_UPDATE);
                    } else if (updateCaprica < mCurrentPlayFiVersion) {
                        mMultiUpdateSentStates.put(updateDevice.getAddress(), MultiUpdateSentState.NOT_SENT_RECOVERY_UPDATE);
                    } else if (isDeviceMcuUpdateNeeded2(updateDevice)) {
                        mMultiUpdateSentStates.put(updateDevice.getAddress(), MultiUpdateSentState.NOT_SENT_MCU_UPDATE);
                    }
                }
            }

            // With false, every device gets NORMAL_UPDATE mode and PLEASE_WAIT state; the stages
            // above, not the mode, decide what this thread sends.
            assignUpdateTypes(mUpdateList, false);

            // With any paired zone, mutes zones 0 to 6 and pauses search, polls isDeviceSynced2
            // once a second for up to 60 s until it returns false, then waits 10 s more.
            if (mControllerSDK.getNumberOfPairedZones() > 0) {
                for (int i = 0; i < 7; i++) {
                    mControllerSDK.muteZone(mControllerSDK.getZoneForIndex(i));
                }
                mControllerSDK.pauseSearch();
                for (int i = 0; i < 60; i++) {
                    SystemClock.sleep(1000);
                    boolean networkDataIsStale = mControllerSDK.isDeviceSynced2();
                    UpdateLog.logVerbose(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - sleeping i: " + i + ", networkDataIsStale? " + networkDataIsStale);
                    if (!networkDataIsStale) {
                        break;
                    }
                }
                SystemClock.sleep(10000);
            }

            // Checked after the wait, so device states have had time to settle.
            if (areAllDevicesUnavailable(mUpdateList)) {
                UpdateLog.logError(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - ERROR - ALL devices in update list are IN-USE!");
                terminate(false);
                return;
            }

            UpdateLog.logVerbose(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - startHostingUpdateFiles()");

            if (mControllerSDK.getLocalIpAddress().equals("0.0.0.0")) {
                mControllerSDK.startServices();
            }

            if (mControllerSDK.getLocalIpAddress().equals("0.0.0.0")) {
                UpdateLog.logError(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - Wrong IP address = " + mControllerSDK.getLocalIpAddress());
                terminate(false);
                return;
            }

            startHostingUpdateFiles2();

            if (mActivityClass != null) {
                Intent startNotificationIntent = new Intent(mContext, UpdateNotificationService.class);
                mContext.startService(startNotificationIntent);
            }

            while (mKeepRunning == 1) {
                try {
                    // Two seconds between passes, twice the pause of the sequential threads.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    UpdateLog.logError(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - Thread Interrupted");
                }

                // Order within a pass: send due requests, read statuses, which can refresh start
                // times, advance stages, then apply timeouts to whatever is left.
                sendRemoteUpdateMessageIfNotSent(mUpdateList, mMultiUpdateSentStates, mMultiUpdateStartTimes);

                checkAllRemoteProgressUpdate(mUpdateList, mMultiUpdateStartTimes);

                checkMultiUpdateCompletion(mUpdateList, mMultiUpdateSentStates, mMultiUpdateStartTimes);

                checkAllDeviceTimeout(mUpdateList, mMultiUpdateSentStates, mMultiUpdateStartTimes);

                // Also ends the loop when every device failed, so a run with no success still
                // stops.
                if (areAllCompleteOrFailed(mUpdateList)) {
                    logFailedDevices();
                    UpdateLog.logWarning(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - checkAllDeviceCompleteOrFailed returned TRUE. Exiting update!");
                    terminate(false);
                }
            }

            // Stored before the identity check, so getCombinedUpdateList keeps showing these
            // results even after stopUpdate.
            mRemoteDevices = getMultiUpdateList();
            // A thread stopped by stopUpdate or replaced by a newer update was already cleaned up
            // by terminate, and must not touch the current update's locks or files.
            if (mMultiRemoteUpdaterThread == this) {
                releaseWakeLocks();
                stopHostingUpdateFiles2();
                if (mActivityClass != null) {
                    Intent stopNotificationIntent = new Intent(mContext, UpdateNotificationService.class);
                    mContext.stopService(stopNotificationIntent);
                }

                UpdateLog.logDebug(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - cleaning common update variables at end of thread");
                clearUpdateState();
            }

            UpdateLog.logDebug(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - terminating UpdaterThreadId: " + mCreationTime);
            // Cancel requests go out only after the loop has ended, so a stopUpdate call reaches
            // the devices up to one loop pause later.
            if (mReceivedTerminateExternally) {
                for (UpdateDevice updateDevice : mUpdateList) {
                    UpdateLog.logWarning(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - requesting remote cancel update on " + updateDevice.getName() + ", id: " + updateDevice.getAddress());
                    cancelRemoteUpdate(updateDevice.getDeviceGroup());
                }
            }
        }

        /**
         * Returns the live list, which getCombinedUpdateList copies from while the thread runs.
         */
        List<UpdateDevice> getMultiUpdateList() {
            return mUpdateList;
        }

        /**
         * Releases the shared resources at once and stops the loop after its current pass; true
         * makes run send cancel requests afterwards.
         */
        public void terminate(boolean terminatedExternally) {
            UpdateLog.logInfo(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - terminated! - terminatedExternally" + terminatedExternally);
            mReceivedTerminateExternally = terminatedExternally;

            releaseWakeLocks();
            stopHostingUpdateFiles2();
            if (mActivityClass != null) {
                Intent stopNotificationIntent = new Intent(mContext, UpdateNotificationService.class);
                mContext.stopService(stopNotificationIntent);
            }

            UpdateLog.logDebug(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - cleaning common update variables in terminate()");
            clearUpdateState();
            mKeepRunning = 0;
        }
    }

    private boolean isProperlyUpdated(String aDeviceId, int aFilesystemVersion) {
        if (aDeviceId == null || aFilesystemVersion == -1) {
            return false;
        }

        int installedVersionOnDevice;

        try {
            installedVersionOnDevice = parseVersion(extractDigits(getPlayFiVersionForDevice(aDeviceId)));
        } catch (NullPointerException e) {
            return false;
        }

        UpdateLog.logDebug(logTag, logPrefix + "In isProperlyUpdated - ID: " + aDeviceId + ", Version: " + installedVersionOnDevice + ", looking for: " + aFilesystemVersion);

        // Check for value of "-1" in case playfi version from device has not been updated yet
        return installedVersionOnDevice != -1 && installedVersionOnDevice == aFilesystemVersion;
    }

    /**
     * Same check as isProperlyUpdatedInRange, with aTestForMinorVersion as the lower bound and
     * aTestForMajorVersion as the upper, both inclusive; on success it also sets the device to
     * RECOVERY_CREATED.
     */
    private boolean isRecoveryCompleted(UpdateDevice aDevice, int aTestForMinorVersion, int aTestForMajorVersion) {
        boolean hasCompleted = false;

        if (aDevice != null && isProperlyUpdatedInRange(aDevice.getDeviceId(), aTestForMinorVersion, aTestForMajorVersion)) {
            UpdateLog.logInfo(logTag, logPrefix + "checkIfRecoveryCompleted - device: " + aDevice.getName() + " being set to RECOVERY_CREATED!");
            aDevice.setUpdateState(UpdateState.RECOVERY_CREATED);
            hasCompleted = true;
        }

        return hasCompleted;
    }

    /**
     * Example with bounds 103800 and 104999: a live version of 104500 passes, 105000 does not, and
     * an unreadable one parses to -1 and fails.
     */
    private boolean isProperlyUpdatedInRange(String deviceId, int aTestForMinorVersion, int aTestForMajorVersion) {
        if (deviceId == null || aTestForMinorVersion == -1 || aTestForMajorVersion == -1) {
            return false;
        }

        int installedVersionOnDevice;

        try {
            installedVersionOnDevice = parseVersion(extractDigits(getPlayFiVersionForDevice(deviceId)));
        } catch (NullPointerException e) {
            return false;
        }

        UpdateLog.logInfo(logTag, logPrefix + "In isProperlyUpdated - ID: " + deviceId + ", Version: " + installedVersionOnDevice + ", looking for between: " + aTestForMinorVersion + " - " + aTestForMajorVersion);

        // Check for value of "-1" in case playfi version from device has not been updated yet
        return installedVersionOnDevice != -1
                && installedVersionOnDevice >= aTestForMinorVersion && installedVersionOnDevice <= aTestForMajorVersion;
    }

    boolean areExpansionFilesPresent() {
        return mExpansionFilesPresent;
    }

    /**
     * Empties the pushed reports and the request flag. It is called between devices and at every
     * stop, so a report meant for one device or run is not read for the next.
     */
    private void clearUpdateState() {
        mDeviceUpdateStatuses.clear();
        mRecoveryResponses.clear();
        mRespondedDeviceIds.clear();
        mUpdateRequested = false;
    }

    /**
     * Reads the target versions from assets. Every line of each version file is parsed and the
     * last one wins, so a trailing line that does not parse leaves -1. Each MCU file gives a pair
     * from its first two lines, -1 for a missing line, and a missing file adds no entry for that
     * product.
     */
    private synchronized void setCurrentPlayFiVersion() {
        mCurrentPlayFiVersion = -1;
        mSys0PlayFiVersion = -1;

        if (mContext != null) {
            AssetManager assets = mContext.getAssets();

            InputStream asset;
            BufferedReader reader;
            String line;

            try {
                asset = assets.open("PLAYFI_VERSION.txt");
                reader = new BufferedReader(new InputStreamReader(asset, "UTF-8"));

                line = reader.readLine();
                while (line != null) {
                    UpdateLog.logWarning(logTag, logPrefix + "setCurrentPlayFiVersion - line: " + line);
                    mCurrentPlayFiVersion = parseVersion(line);

                    line = reader.readLine();
                }

                reader.close();
                asset.close();
            } catch (IOException e) {
                UpdateLog.logError(logTag, "setCurrentPlayFiVersion - IOException when trying to get PlayFiVersion");
            }

            try {
                asset = assets.open("RECOVERY_PLAYFI_VERSION.txt");
                reader = new BufferedReader(new InputStreamReader(asset, "UTF-8"));

                line = reader.readLine();
                while (line != null) {
                    UpdateLog.logWarning(logTag, logPrefix + "setCurrentPlayFiVersion(SYS0) - line: " + line);
                    mSys0PlayFiVersion = parseVersion(line);

                    line = reader.readLine();
                }

                reader.close();
                asset.close();
            } catch (IOException e) {
                UpdateLog.logError(logTag, "setCurrentPlayFiVersion - IOException when trying to get PlayFiVersion for SYS0");
            }

            // mMcuVersions is filled only here, so a product whose file is missing has no entry
            // and isMcuUpdateNeeded never reports it.
            for (String productId : mMcuProductIds) {
                try {
                    UpdateLog.logVerbose(logTag, logPrefix + "setCurrentPlayFiVersion(MCU) - productId: " + productId);
                    // The asset name uses the upper-case id, while mMcuVersions is keyed by the
                    // lower-case id.
                    asset = assets.open("mcu/" + productId.toUpperCase() + ".txt");
                    reader = new BufferedReader(new InputStreamReader(asset, "UTF-8"));
                    int major;
                    int minor;

                    line = reader.readLine();
                    if (line != null) {
                        UpdateLog.logWarning(logTag, logPrefix + "setCurrentPlayFiVersion(MCU major) - line: " + line);
                        major = parseVersion(line);
                    } else {
                        major = -1;
                    }

                    line = reader.readLine();
                    if (line != null) {
                        UpdateLog.logWarning(logTag, logPrefix + "setCurrentPlayFiVersion(MCU minor) - line: " + line);
                        minor = parseVersion(line);
                    } else {
                        minor = -1;
                    }

                    mMcuVersions.put(productId, Pair.create(major, minor));

                    reader.close();
                    asset.close();
                } catch (IOException e) {
                    UpdateLog.logError(logTag, "setCurrentPlayFiVersion - IOException when trying to get PlayFiVersion for MCU");
                }
            }
        }

        // We don't need to check the existence of the zip, just set the URL assuming it is true
        try {
            mPlaycastUrl = "http://" + mControllerSDK.getLocalIpAddress() + ":8080/update/playcast.zip";
        } catch (NullPointerException e) {
            UpdateLog.logExceptionWithMessage(logTag, logPrefix + "NullPointerException when getting IP Address", e);
            // default host address when error occurs
            mPlaycastUrl = "http://0.0.0.0:8080/update/playcast.zip";
        }
    }

    /**
     * Same reading rules as setCurrentPlayFiVersion, for the CAPRICA5 final and recovery versions;
     * missing files leave -1.
     */
    private synchronized void setCurrentCaprica5PlayFiVersion() {
        mCaprica5CurrentPlayFiVersion = -1;
        mCaprica5Sys0PlayFiVersion = -1;

        if (mContext != null) {
            AssetManager assets = mContext.getAssets();

            InputStream asset;
            BufferedReader reader;
            String line;

            try {
                asset = assets.open("SYSTEM5_PLAYFI_VERSION.txt");
                reader = new BufferedReader(new InputStreamReader(asset, "UTF-8"));

                line = reader.readLine();
                while (line != null) {
                    UpdateLog.logWarning(logTag, logPrefix + "setCurrentPlayFiVersion - line: " + line);
                    mCaprica5CurrentPlayFiVersion = parseVersion(line);

                    line = reader.readLine();
                }

                reader.close();
                asset.close();
            } catch (IOException e) {
                UpdateLog.logError(logTag, "setCurrentPlayFiVersion - IOException when trying to get PlayFiVersion");
            }

            try {
                asset = assets.open("RECOVERY5_PLAYFI_VERSION.txt");
                reader = new BufferedReader(new InputStreamReader(asset, "UTF-8"));

                line = reader.readLine();
                while (line != null) {
                    UpdateLog.logWarning(logTag, logPrefix + "setCurrentPlayFiVersion(SYS0) - line: " + line);
                    mCaprica5Sys0PlayFiVersion = parseVersion(line);

                    line = reader.readLine();
                }

                reader.close();
                asset.close();
            } catch (IOException e) {
                UpdateLog.logError(logTag, "setCurrentPlayFiVersion - IOException when trying to get PlayFiVersion for SYS0");
            }
        }

        // We don't need to check the existence of the zip, just set the URL assuming it is true
        try {
            mCaprica5Url = "http://" + mControllerSDK.getLocalIpAddress() + ":8080/update/system5.zip";
        } catch (NullPointerException e) {
            UpdateLog.logExceptionWithMessage(logTag, logPrefix + "NullPointerException when getting IP Address", e);
            // default host address when error occurs
            mCaprica5Url = "http://0.0.0.0:8080/update/system5.zip";
        }
    }

    /**
     * Any exception counts as unparseable, including a null input and a digit string too long for
     * an int, so extractDigits results can be passed straight in. A -1 result compares lower than
     * every real version, so checks such as isAnyVersionOutdated treat an unreadable version as
     * outdated.
     */
    int parseVersion(String aVersion) {
        // returns -1 when the version cannot be parsed
        int versionConverted;

        try {
            versionConverted = Integer.parseInt(aVersion);
        } catch (Exception e) {
            UpdateLog.logWarning(logTag, logPrefix + "convertStringToInt - Failed to parseInt, error is " + e);
            versionConverted = -1;
        }

        return versionConverted;
    }

    /**
     * Each URL is the web server's host address followed by the key the file is registered under
     * in startHostingUpdateFiles2.
     */
    private String getNormalPlaycastUrl() {
        return WebServerFacade.getInstance().getHostAddress() + Files.NORMAL_PLAYCAST;
    }

    private String getNormalSystem5Url() {
        return WebServerFacade.getInstance().getHostAddress() + Files.NORMAL_SYSTEM5;
    }

    private String getNormalGc4a5Url() {
        return WebServerFacade.getInstance().getHostAddress() + Files.NORMAL_GC4A5;
    }

    private String getRecoveryPlaycastUrl() {
        return WebServerFacade.getInstance().getHostAddress() + Files.RECOVERY_PLAYCAST;
    }

    private String getRecoveryCaprica5Url() {
        return WebServerFacade.getInstance().getHostAddress() + Files.RECOVERY_RECOVERY5;
    }

    /**
     * The converted id is lower-case, so for ids in mMcuProductIds this URL matches the key
     * productId plus .zip registered in startHostingUpdateFiles2.
     */
    private String getMcuUpdateUrl(String aProductId) {
        String convertedProductId = getConvertedProductId(aProductId);
        return WebServerFacade.getInstance().getHostAddress() + convertedProductId + ".zip";
    }

    /**
     * The alias lookup ignores case, and an unaliased id comes back lower-case to match
     * mMcuProductIds. A null id throws.
     */
    private String getConvertedProductId(String aProductId) {
        String convertedProductId;

        if (productIdAliases.containsKey(aProductId.toLowerCase())) {
            convertedProductId = productIdAliases.get(aProductId.toLowerCase());
        } else {
            convertedProductId = aProductId.toLowerCase();
        }

        return convertedProductId;
    }

    int getCurrentPlayFiVersion() {
        return mCurrentPlayFiVersion;
    }

    synchronized void setUpdateRequested() {
        mUpdateRequested = true;
    }

    /**
     * Reads and clears the flag under the same lock as setUpdateRequested, so each raised flag is
     * taken by at most one check.
     */
    private synchronized boolean consumeUpdateRequest() {
        if (mUpdateRequested) {
            mUpdateRequested = false;
            return true;
        }
        return false;
    }

    boolean isUpdateServerRunning() {
        UpdateLog.logInfo("temp3", "isUpdateServerRunning: " + mUpdateServerRunning);
        return mUpdateServerRunning;
    }

    void setUpdateServerRunning(boolean state) {
        UpdateLog.logInfo("temp3", "setUpdateServerRunning: " + state);
        mUpdateServerRunning = state;
    }

    /**
     * Sets mContext first because the three calls that follow read assets and resources through
     * it.
     */
    void initialize(Context aContext) {
        mContext = aContext;
        setCurrentPlayFiVersion();
        setCurrentCaprica5PlayFiVersion();
        verifyUpdateFilesExist();
    }

    // checks that the update files can be found without copying them
    private void verifyUpdateFilesExist() {
        // Without a context nothing can be checked, so no update is offered.
        if (mContext == null) {
            mExpansionFilesPresent = false;
            return;
        }

        boolean bIsUsingExpansionFile;
        try {
            // a generated resource decides whether the update data ships in an obb expansion file
            int usingExpansionResId = mContext.getResources().getIdentifier(
                    "isPlayFiUsingExpansion", "bool", mContext.getPackageName());
            // getIdentifier returns 0 for a missing resource and getBoolean then throws, so a
            // missing flag falls back to checking the assets.
            bIsUsingExpansionFile = mContext.getResources().getBoolean(usingExpansionResId);
        } catch (Exception e) {
            UpdateLog.logError(logTag, "verifyUpdateFilesExist - Failed to get R.bool.isPlayFiUsingExpansion");
            bIsUsingExpansionFile = false;
        }

        UpdateLog.logInfo(logTag, "verifyUpdateFilesExist - bIsUsingExpansionFile: " + bIsUsingExpansionFile);
        // With expansion files the zips are not checked here; they are extracted when hosting
        // starts.
        if (bIsUsingExpansionFile) {
            mExpansionFilesPresent = true;
        } else {
            AssetManager assets = mContext.getAssets();

            try {
                UpdateLog.logInfo(logTag, logPrefix + "verifyUpdateFilesExist - Entered to check");
                // Opening the asset is the whole test; the stream is closed again without reading.
                InputStream in = assets.open("playcast.zip");
                // no exception encountered, should indicate success
                mExpansionFilesPresent = true;
                in.close();
            } catch (IOException e) {
                UpdateLog.logError(logTag, "verifyUpdateFilesExist - IOException on open( playcast.zip )");
                mExpansionFilesPresent = false;
            }

            boolean bSys5Exists;
            try {
                UpdateLog.logInfo(logTag, logPrefix + "verifyUpdateFilesExist - Entered to check");
                assets.open("system5.zip").close();
                bSys5Exists = true;
            } catch (IOException e) {
                UpdateLog.logError(logTag, "verifyUpdateFilesExist - IOException on open( playcast.zip )");
                bSys5Exists = false;
            }

            boolean bGc4a5Exists;
            try {
                UpdateLog.logInfo(logTag, logPrefix + "verifyUpdateFilesExist - Entered to check");
                assets.open("gc4a5.zip").close();
                bGc4a5Exists = true;
            } catch (IOException e) {
                UpdateLog.logError(logTag, "verifyUpdateFilesExist - IOException on open( gc4a5.zip )");
                bGc4a5Exists = false;
            }

            // playcast.zip, system5.zip and gc4a5.zip must all open for updates to be offered.
            if (mExpansionFilesPresent) {
                mExpansionFilesPresent = bSys5Exists && bGc4a5Exists;
            }
        }

        UpdateLog.logInfo(logTag, logPrefix + "verifyUpdateFilesExist - boolean is " + mExpansionFilesPresent);
    }

    /**
     * This returns one shared list that is cleared and refilled on each call, so a caller holding
     * an earlier result sees it change. A running thread's list, once the thread has filled it, takes
     * precedence over the snapshot stored at the start or when that thread finished.
     */
    List<UpdateDevice> getCombinedUpdateList() {
        if (mCombinedUpdateList == null) {
            mCombinedUpdateList = new ArrayList<>();
        }
        mCombinedUpdateList.clear();

        if (mDeviceUpdaterThread2 != null && mDeviceUpdaterThread2.isAlive() && mDeviceUpdaterThread2.isRunning()
                && mDeviceUpdaterThread2.getUpdateList() != null && !mDeviceUpdaterThread2.getUpdateList().isEmpty()) {
            List<UpdateDevice> updateList = mDeviceUpdaterThread2.getUpdateList();
            if (updateList != null) {
                mCombinedUpdateList.addAll(updateList);
            }
        } else if (mPairedDevices != null && mPairedDevices.size() > 0) {
            mCombinedUpdateList.addAll(mPairedDevices);
        }

        // Which remote thread is consulted depends on mUpdaterThreadType; when that thread is not
        // running, mRemoteDevices is used, which the multi-remote thread sets from its own list
        // when it ends.
        if (mUpdaterThreadType == UpdaterThreadType.MULTI_REMOTE_DEVICE_UPDATER_THREAD
                && mMultiRemoteUpdaterThread != null && mMultiRemoteUpdaterThread.isAlive()
                && mMultiRemoteUpdaterThread.isRunning() && !mMultiRemoteUpdaterThread.getMultiUpdateList().isEmpty()) {
            List<UpdateDevice> updateList = mMultiRemoteUpdaterThread.getMultiUpdateList();
            if (updateList != null) {
                mCombinedUpdateList.addAll(updateList);
            }
        } else if (mUpdaterThreadType == UpdaterThreadType.DEVICE_UPDATER_THREAD
                && mDeviceUpdaterThread != null && mDeviceUpdaterThread.isAlive()
                && mDeviceUpdaterThread.isRunning()
                && mDeviceUpdaterThread.getUpdateList() != null && !mDeviceUpdaterThread.getUpdateList().isEmpty()) {
            List<UpdateDevice> updateList = mDeviceUpdaterThread.getUpdateList();
            if (updateList != null) {
                mCombinedUpdateList.addAll(updateList);
            }
        } else if (mRemoteDevices != null && mRemoteDevices.size() > 0) {
            mCombinedUpdateList.addAll(mRemoteDevices);
        }

        return mCombinedUpdateList;
    }

    /**
     * True if any member of the group reports a version below the target for its kind. Unlike
     * createListOfDevicesToUpdate, it ignores version ranges, MCU firmware and whether update
     * files exist.
     */
    boolean isDeviceUpdateNeeded(UpdateDevice aUpdateDevice) {
        return isAnyVersionOutdated(aUpdateDevice.getDeviceGroup());
    }

    private synchronized List<UpdateDevice> getAllUpdateList() {
        return createListOfDevicesToUpdate(UpdateListType.ALL);
    }

    /**
     * Builds fresh UpdateDevice objects for the zone 0 groups whose lowest-ranked member is older
     * than the target, filtered by list type. For non-CAPRICA5 groups, PAIRED takes versions above
     * 104999 and below 300000 or from 103800 to 104002, REMOTE takes 300000 and up or 104003 to
     * 104999, and ALL takes any; with a target of 700155, 200000 is PAIRED and 104500 is REMOTE. A
     * CAPRICA5 group is never PAIRED.
     */
    private synchronized List<UpdateDevice> createListOfDevicesToUpdate(UpdateListType aUpdateType) {

        List<UpdateDevice> listToReturn = new ArrayList<>();

        // Without update files or both target versions nothing can be hosted or compared, so the
        // list stays empty.
        if (!areExpansionFilesPresent() || mCurrentPlayFiVersion == -1) {
            return listToReturn;
        }

        if (mCaprica5CurrentPlayFiVersion == -1) {
            return listToReturn;
        }

        List<DeviceGroup> listOfSpeakers = mControllerSDK.getZoneDevices(ZoneId.ZONE_0, false);

        if (listOfSpeakers == null) {
            return listToReturn;
        }

        int numDevices = listOfSpeakers.size();
        for (int i = 0; i < numDevices; i++) {
            DeviceGroup updateDeviceId = listOfSpeakers.get(i);

            // Groups with only excluded devices are skipped.
            if (!updateDeviceId.hasAnyNonExcludedDevice()) {
                continue;
            }

            // The whole group is judged by its lowest-ranked member's version.
            int deviceVersion = parseVersion(extractDigits(updateDeviceId.getLowestRankedName()));

            // A first device label of 9 marks a CAPRICA5 group, which is compared with the
            // CAPRICA5 target; REMOTE takes it from 50600001 up or from 50104001 to 50108255.
            boolean bIsCaprica5 = updateDeviceId.getFirstDeviceLabel().equals("9");
            if (bIsCaprica5) {
                UpdateLog.logWarning(logTag, logPrefix + "createListOfDevicesToUpdate - Online Version: " + mCaprica5CurrentPlayFiVersion);
                if (deviceVersion < mCaprica5CurrentPlayFiVersion) {

                    UpdateLog.logVerbose(logTag, logPrefix + "createListOfDevicesToUpdate - updateType: " + aUpdateType + ", installedVersionOnDevice: " + deviceVersion);
                    if ((aUpdateType == UpdateListType.REMOTE
                            && (deviceVersion >= 50600001
                            || (deviceVersion >= 50104001 && deviceVersion <= 50108255)))
                            || aUpdateType == UpdateListType.ALL) {
                        UpdateLog.logVerbose(logTag, logPrefix + "createListOfDevicesToUpdate - added");
                        listToReturn.add(new UpdateDevice(updateDeviceId));
                    }
                }
            } else {
                UpdateLog.logWarning(logTag, logPrefix + "createListOfDevicesToUpdate - Online Version: " + mCurrentPlayFiVersion);
                boolean added = false;
                if (deviceVersion < mCurrentPlayFiVersion) {

                    UpdateLog.logVerbose(logTag, logPrefix + "createListOfDevicesToUpdate - updateType: " + aUpdateType + ", installedVersionOnDevice: " + deviceVersion + ", FILESYSTEM_SUPPORT_REMOTE_UPDATE: 300000");
                    if ((aUpdateType == UpdateListType.PAIRED
                            && ((deviceVersion < 300000 && deviceVersion > 104999)
                            || (deviceVersion >= 103800 && deviceVersion < 104003)))
                            || (aUpdateType == UpdateListType.REMOTE
                            && (deviceVersion >= 300000
                            || (deviceVersion >= 104003 && deviceVersion <= 104999)))
                            || aUpdateType == UpdateListType.ALL) {
                        UpdateLog.logVerbose(logTag, logPrefix + "createListOfDevicesToUpdate - added");
                        listToReturn.add(new UpdateDevice(updateDeviceId));
                        added = true;
                    }
                }
                // A group not already added can still join REMOTE or ALL for an MCU update alone,
                // so each group appears at most once.
                if (!added && (aUpdateType == UpdateListType.REMOTE || aUpdateType == UpdateListType.ALL) && isDeviceMcuUpdateNeeded(updateDeviceId)) {
                    UpdateLog.logVerbose(logTag, logPrefix + "createListOfDevicesToUpdate - added (MCU)");
                    listToReturn.add(new UpdateDevice(updateDeviceId));
                }
            }
        }

        UpdateLog.logWarning(logTag, logPrefix + "getUpdateList - Update List Size: " + listToReturn.size());
        return listToReturn;
    }

    /**
     * Checks only the first device of the group, passing its name, display name and label to
     * isMcuUpdateNeeded.
     */
    private boolean isDeviceMcuUpdateNeeded(DeviceGroup aDeviceGroup) {
        String deviceId = aDeviceGroup.getDeviceNames().get(0);
        return isMcuUpdateNeeded(deviceId, aDeviceGroup.getDisplayNameByName(deviceId), aDeviceGroup.getLabelByName(deviceId));
    }

    /**
     * Compares every member's channel-reported version with the target for its label; one outdated
     * member is enough.
     */
    private boolean isAnyVersionOutdated(DeviceGroup aDeviceGroup) {
        boolean result = false;

        for (String subDevice : aDeviceGroup.getDeviceNames()) {
            int versionDigits = parseVersion(extractDigits(aDeviceGroup.getChannelByName(subDevice)));

            if (aDeviceGroup.getLabelByName(subDevice).equals("9")
                    ? mCaprica5CurrentPlayFiVersion > versionDigits
                    : mCurrentPlayFiVersion > versionDigits) {
                result = true;
            }
        }

        return result;
    }

    boolean isAnyUpdateAvailable() {
        for (SpeakerSetupConfig setupConfig : mControllerSDK.getSpeakerSetupConfigs()) {
            if (getUpdateAvailability(setupConfig) == UpdateAvailability2.UPDATE) {
                return true;
            }
        }
        return false;
    }

    UpdateAvailability2 getUpdateAvailability(SpeakerSetupConfig aSetupConfig) {
        return UpdateAvailability2.NO_UPDATE;
    }

    /**
     * Classifies one group, or with a null group every outdated device on zone 0, into an
     * availability level. Within a group the first matching member decides, in HashMap iteration
     * order.
     */
    UpdateAvailability2 checkForUpdate(DeviceGroup aDeviceGroup) {
        if (aDeviceGroup != null) {
            // A CAPRICA5 group returns as soon as a labelled, non-excluded member is older than
            // the target: MANDATORY_UPDATE if that member is below 50700087 and the target is at
            // or above it, UPDATE otherwise. If none is older, it falls through to the checks
            // below.
            if (aDeviceGroup.getFirstDeviceLabel().equals("9")) {
                if (this.mCaprica5CurrentPlayFiVersion == -1 || !areExpansionFilesPresent()) {
                    return UpdateAvailability2.NO_UPDATE;
                }
                Map<String, Integer> deviceVersions = new HashMap<>();
                for (String device : aDeviceGroup.getDeviceNames()) {
                    if (!aDeviceGroup.getLabelByName(device).equals("9") || !aDeviceGroup.hasNamedNonExcludedDevice(device)) {
                        continue;
                    }
                    deviceVersions.put(device, parseVersion(extractDigits(aDeviceGroup.getChannelByName(device))));
                }
                for (Map.Entry<String, Integer> entry : deviceVersions.entrySet()) {
                    int testCaprica5Version = entry.getValue();
                    if (mCaprica5CurrentPlayFiVersion > testCaprica5Version) {
                        if (mCaprica5CurrentPlayFiVersion >= 50104001 &&
                                testCaprica5Version < 50700087 &&
                                mCaprica5CurrentPlayFiVersion >= 50700087) {
                            return UpdateAvailability2.MANDATORY_UPDATE;
                        }
                        return UpdateAvailability2.UPDATE;
                    }
                }
            }
            // The remaining checks use the main target and only members without label 9.
            if (this.mCurrentPlayFiVersion == -1 || !areExpansionFilesPresent()) {
                return UpdateAvailability2.NO_UPDATE;
            }
            Map<String, Integer> deviceVersions = new HashMap<>();
            for (String device : aDeviceGroup.getDeviceNames()) {
                if (aDeviceGroup.getLabelByName(device).equals("9") || !aDeviceGroup.hasNamedNonExcludedDevice(device)) {
                    continue;
                }
                deviceVersions.put(device, parseVersion(extractDigits(aDeviceGroup.getChannelByName(device))));
            }
            boolean requiresMandatoryUpdate = false;
            // Any member below 120069 ends support, except 110019 and 110020, which instead need
            // the utility update, and 103800 to 104999, which are skipped. 100000 returns
            // NO_LONGER_SUPPORTED at once, while 110019 alone gives
            // NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY.
            for (Map.Entry<String, Integer> entry : deviceVersions.entrySet()) {
                int testVersion = entry.getValue();
                if (testVersion < 120069) {
                    if (testVersion != 110019 && testVersion != 110020) {
                        if (testVersion >= 103800 && testVersion <= 104999) {
                            continue;
                        }
                        return UpdateAvailability2.NO_LONGER_SUPPORTED;
                    }
                    requiresMandatoryUpdate = true;
                }
            }
            if (requiresMandatoryUpdate) {
                return UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY;
            }
            // For the rest, the first outdated member returns MANDATORY_UPDATE when it is below
            // 120001, or below 700155 while the target is at least 700155, and UPDATE otherwise;
            // both mandatory rules need a target of at least 103800. A current member that needs
            // MCU firmware returns MANDATORY_UPDATE. With a target of 800000, 650000 is mandatory
            // and 750000 a plain update.
            for (Map.Entry<String, Integer> entry : deviceVersions.entrySet()) {
                String device = entry.getKey();
                int testVersion = entry.getValue();
                if (mCurrentPlayFiVersion > testVersion) {
                    if (mCurrentPlayFiVersion >= 103800) {
                        if (testVersion < 700155 && mCurrentPlayFiVersion >= 700155) {
                            return UpdateAvailability2.MANDATORY_UPDATE;
                        }
                        if (testVersion < 120001) {
                            return UpdateAvailability2.MANDATORY_UPDATE;
                        }
                    }
                    return UpdateAvailability2.UPDATE;
                }
                if (isMcuUpdateNeeded(device, aDeviceGroup.getDisplayNameByName(device), aDeviceGroup.getLabelByName(device))) {
                    return UpdateAvailability2.MANDATORY_UPDATE;
                }
            }
        } else {
            // With no group, the ALL list is read twice: first for mandatory CAPRICA5 and MCU
            // cases when the CAPRICA5 target is at least 50104001, then for the non-CAPRICA5 rules
            // above. A non-empty list never yields NO_UPDATE.
            List<UpdateDevice> listOfDevices = getAllUpdateList();
            if (listOfDevices.size() > 0) {
                for (UpdateDevice eachDevice : listOfDevices) {
                    eachDevice.getCurrentDeviceModel();
                }
                if (mCaprica5CurrentPlayFiVersion >= 50104001) {
                    for (UpdateDevice device : listOfDevices) {
                        int updateCaprica = parseVersion(extractDigits(device.getFirmwareVersion()));
                        if (device.getCurrentDeviceModel() == DeviceModel.CAPRICA5
                                && updateCaprica < 50700087 && mCaprica5CurrentPlayFiVersion >= 50700087) {
                            return UpdateAvailability2.MANDATORY_UPDATE;
                        }
                        if (isDeviceMcuUpdateNeeded2(device)) {
                            return UpdateAvailability2.MANDATORY_UPDATE;
                        }
                    }
                }
            }

            listOfDevices = getAllUpdateList();
            if (listOfDevices.size() > 0) {
                boolean requiresMandatoryUpdate = false;
                for (UpdateDevice device : listOfDevices) {
                    if (device.getCurrentDeviceModel() == DeviceModel.CAPRICA5) {
                        continue;
                    }
                    int testVersion = parseVersion(extractDigits(device.getFirmwareVersion()));
                    if (testVersion < 120069) {
                        if (testVersion != 110019 && testVersion != 110020) {
                            if (testVersion >= 103800 && testVersion <= 104999) {
                                continue;
                            }
                            return UpdateAvailability2.NO_LONGER_SUPPORTED;
                        }
                        requiresMandatoryUpdate = true;
                    }
                }
                if (requiresMandatoryUpdate) {
                    return UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY;
                }
                if (mCurrentPlayFiVersion >= 103800) {
                    for (UpdateDevice device : listOfDevices) {
                        if (device.getCurrentDeviceModel() == DeviceModel.CAPRICA5) {
                            continue;
                        }
                        int updateCaprica = parseVersion(extractDigits(device.getFirmwareVersion()));
                        if (updateCaprica < 700155 && mCurrentPlayFiVersion >= 700155) {
                            return UpdateAvailability2.MANDATORY_UPDATE;
                        }
                        if (updateCaprica < 120001) {
                            return UpdateAvailability2.MANDATORY_UPDATE;
                        }
                        if (isDeviceMcuUpdateNeeded2(device)) {
                            return UpdateAvailability2.MANDATORY_UPDATE;
                        }
                    }
                }
                return UpdateAvailability2.UPDATE;
            }
        }
        return UpdateAvailability2.NO_UPDATE;
    }

    /**
     * A null list counts as all unavailable. Null entries are ignored, so an empty list or one
     * holding only nulls also returns true.
     */
    private boolean areAllDevicesUnavailable(List<UpdateDevice> aListOfDevices) {
        if (aListOfDevices == null) {
            UpdateLog.logError(logTag, logPrefix + "checkIfAllDevicesAreUnavailable - parameter NULL!");
            return true;
        }

        boolean allDevicesUnavailable = true;

        for (UpdateDevice updateDevice : aListOfDevices) {
            if (updateDevice != null) {
                if (updateDevice.getState() != UpdateState.DEVICE_UNAVAILABLE) {
                    allDevicesUnavailable = false;
                }
            }
        }

        return allDevicesUnavailable;
    }

    // checks to see if the device has the AUX-IN function enabled
    private boolean hasAuxInput(UpdateDevice aUpdateDevice) {
        // Only a device of type SPEAKER with auxiliary input plugged in counts; a null device
        // gives false.
        return aUpdateDevice != null
                && mControllerSDK.isAuxiliaryPluggedIntoDevice(aUpdateDevice.getDeviceGroup())
                && DeviceType2.SPEAKER == aUpdateDevice.getDeviceType();
    }

    // checks if all devices have updated or failed
    private boolean areAllCompleteOrFailed(List<UpdateDevice> aListOfDevices) {
        // TIMEOUT counts as final here, but not in areAllDevicesUnavailableOrFailed.
        for (UpdateDevice updateDevice : aListOfDevices) {
            if (updateDevice.getState() != UpdateState.COMPLETE &&
                    updateDevice.getState() != UpdateState.FAILURE &&
                    updateDevice.getState() != UpdateState.UPDATE_FAILED_TO_INITIALIZE &&
                    updateDevice.getState() != UpdateState.DEVICE_UNAVAILABLE &&
                    updateDevice.getState() != UpdateState.TIMEOUT) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only DEVICE_UNAVAILABLE, FAILURE and UPDATE_FAILED_TO_INITIALIZE count; any COMPLETE,
     * RECOVERY_CREATED or TIMEOUT device makes it false. An empty list gives true.
     */
    private boolean areAllDevicesUnavailableOrFailed(List<UpdateDevice> aListOfDevices) {
        int listSize = aListOfDevices.size();

        for (int i = 0; i < listSize; i++) {
            if (aListOfDevices.get(i).getState() != UpdateState.DEVICE_UNAVAILABLE &&
                    aListOfDevices.get(i).getState() != UpdateState.FAILURE &&
                    aListOfDevices.get(i).getState() != UpdateState.UPDATE_FAILED_TO_INITIALIZE) {
                return false;
            }
        }

        return true;
    }

    /**
     * Both update types map to NORMAL_UPDATE mode, so devices in any other mode never block
     * completion; RECOVERY_CREATED also counts as done.
     */
    private boolean areAllUpdatedOrFailed(UpdateType aUpdateType, List<UpdateDevice> aUpdateList) {
        UpdateMode paramUpdateType = UpdateMode.NOT_UPDATING;
        switch (aUpdateType) {
            case SYS0_UPDATE:
                paramUpdateType = UpdateMode.NORMAL_UPDATE;
                break;
            case NORMAL_UPDATE:
                paramUpdateType = UpdateMode.NORMAL_UPDATE;
                break;
            default:
                break;
        }

        int listSize = aUpdateList.size();

        for (int i = 0; i < listSize; i++) {
            if (aUpdateList.get(i).getMode() == paramUpdateType &&
                    aUpdateList.get(i).getState() != UpdateState.COMPLETE &&
                    aUpdateList.get(i).getState() != UpdateState.RECOVERY_CREATED &&
                    aUpdateList.get(i).getState() != UpdateState.DEVICE_UNAVAILABLE &&
                    aUpdateList.get(i).getState() != UpdateState.FAILURE &&
                    aUpdateList.get(i).getState() != UpdateState.UPDATE_FAILED_TO_INITIALIZE) {
                UpdateLog.logDebug(logTag, logPrefix +
                        "areAllUpdatedOrFailed - returning false(2) for reasons - Type: " + aUpdateList.get(i).getMode() +
                        ", Status: " + aUpdateList.get(i).getState() + " while in " + paramUpdateType +
                        " for " + aUpdateList.get(i).getName());
                return false;
            }
        }

        return true;
    }

    /**
     * Live version string from the controller, fetched on each call through command 4100003;
     * callers strip it to digits before comparing.
     */
    private String getPlayFiVersionForDevice(String aDeviceId) {
        return (String) mControllerSDK.dispatchCommand(4100003, new Object[]{"PLAYFI_API_TOKEN", aDeviceId});
    }

    /**
     * Applies only to ids in mMcuProductIds once the main target is at least 300000, and never to
     * label 9. The device array must have two entries; the asset pair's first value is compared
     * with entry 1 and its second with entry 0. With asset pair (2, 5) and device array [4, 2], 2
     * equals 2 and 5 is above 4, so an update is needed.
     */
    private boolean isMcuUpdateNeeded(String productId, String aProductName, String aProductNameVersion) {
        String convertedProductId = getConvertedProductId(aProductName);

        if (aProductNameVersion.equalsIgnoreCase("9")) {
            return false;
        }

        if (mCurrentPlayFiVersion >= 300000 && mMcuProductIds.contains(convertedProductId)) {
            int[] versionParts = mControllerSDK.getIntArrayForKey(productId);
            if (versionParts != null && versionParts.length == 2) {
                int major = versionParts[0];
                int minor = versionParts[1];

                Pair<Integer, Integer> status = mMcuVersions.get(convertedProductId);
                if (status != null
                        && (status.first > minor || (status.first == minor && status.second > major))) {
                    return true;
                }
            }
        }

        return false;
    }

    boolean isDeviceMcuUpdateNeeded2(UpdateDevice aUpdateDevice) {
        return isDeviceMcuUpdateNeeded(aUpdateDevice.getDeviceGroup());
    }

    /**
     * Uses the same entry pairing as isMcuUpdateNeeded but requires both to be equal, and then
     * sets the device COMPLETE. Here the array is looked up by the device address, and the product
     * id comes from the group's first display name.
     */
    private boolean checkIfMcuUpdateCompleted(UpdateDevice aUpdateDevice) {
        String convertedProductId = getConvertedProductId(aUpdateDevice.getDeviceGroup().getFirstDisplayName());

        if (mMcuProductIds.contains(convertedProductId)) {
            int[] versionParts = mControllerSDK.getIntArrayForKey(aUpdateDevice.getAddress());
            if (versionParts != null && versionParts.length == 2) {
                int major = versionParts[0];
                int minor = versionParts[1];

                Pair<Integer, Integer> status = mMcuVersions.get(convertedProductId);
                if (status != null && status.first == minor && status.second == major) {
                    aUpdateDevice.setUpdateState(UpdateState.COMPLETE);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Clears old copies, then places the five update zips, either extracted from the main
     * expansion file or copied from assets, and always copies the MCU zips from assets.
     * copyUpdateFileFromAssets logs errors instead of throwing, so its paths are returned even
     * when a copy failed.
     */
    private HostedFilePaths copyUpdateFilesToSdCard() {
        UpdateLog.logInfo(logTag, "copyUpdateFilesToSDCard()");

        String packageData = "/Android/data/" + mContext.getPackageName();
        // Files live under Android/data/ and the package name on external storage, the same folder
        // removeUpdateFilesFromSdCard clears.
        File packageDataPath = new File(Environment.getExternalStorageDirectory().toString() + packageData);
        UpdateLog.logInfo(logTag, "copyUpdateFilesToSDCard - Made dir: " + packageDataPath.mkdirs() + ", path: " + packageDataPath.toString());

        // delete any files left over from a previous update first
        removeUpdateFilesFromSdCard();

        boolean bIsUsingExpansionFile;
        try {
            int usingExpansionResId = mContext.getResources().getIdentifier(
                    "isPlayFiUsingExpansion", "bool", mContext.getPackageName());
            bIsUsingExpansionFile = mContext.getResources().getBoolean(usingExpansionResId);
        } catch (Exception e) {
            UpdateLog.logError(logTag, "copyUpdateFilesToSDCard - Failed to get R.bool.isPlayFiUsingExpansion");
            bIsUsingExpansionFile = false;
        }

        UpdateLog.logInfo(logTag, "copyUpdateFilesToSDCard - bIsUsingExpansionFile: " + bIsUsingExpansionFile);
        HostedFilePaths hostedFilePaths;
        if (bIsUsingExpansionFile) {
            // Each extracted file keeps its name, so the returned paths match the names
            // removeUpdateFilesFromSdCard deletes.
            String hostedPlaycastPath = copyUpdateFileFromExpansion("playcast.zip", "playcast.zip");
            String hostedRecoveryPlaycastPath = copyUpdateFileFromExpansion("recovery.zip", "recovery.zip");
            String hostedSystem5Path = copyUpdateFileFromExpansion("system5.zip", "system5.zip");
            String hostedGc4a5Path = copyUpdateFileFromExpansion("gc4a5.zip", "gc4a5.zip");
            String hostedRecovery5Path = copyUpdateFileFromExpansion("recovery5.zip", "recovery5.zip");
            hostedFilePaths = new HostedFilePaths(
                    hostedPlaycastPath,
                    hostedRecoveryPlaycastPath,
                    hostedSystem5Path,
                    hostedGc4a5Path,
                    hostedRecovery5Path);
        } else {
            copyUpdateFileFromAssets("playcast.zip", packageDataPath.toString() + "/playcast.zip");
            copyUpdateFileFromAssets("recovery.zip", packageDataPath.toString() + "/recovery.zip");
            copyUpdateFileFromAssets("system5.zip", packageDataPath.toString() + "/system5.zip");
            copyUpdateFileFromAssets("gc4a5.zip", packageDataPath.toString() + "/gc4a5.zip");
            copyUpdateFileFromAssets("recovery5.zip", packageDataPath.toString() + "/recovery5.zip");
            hostedFilePaths = new HostedFilePaths(
                    packageDataPath.toString() + "/playcast.zip",
                    packageDataPath.toString() + "/recovery.zip",
                    packageDataPath.toString() + "/system5.zip",
                    packageDataPath.toString() + "/gc4a5.zip",
                    packageDataPath.toString() + "/recovery5.zip");
        }

        for (String productId : mMcuProductIds) {
            // MCU zips are read from assets as mcu/ plus the lower-case id plus .zip and stored
            // under the same lower-case name.
            copyUpdateFileFromAssets("mcu/" + productId + ".zip", packageDataPath.toString() + "/" + productId + ".zip");
            hostedFilePaths.putMcuPath(productId, packageDataPath.toString() + "/" + productId + ".zip");
        }

        return hostedFilePaths;
    }

    /**
     * Finds the main expansion file from the resource version and the package: version 12 and
     * package com.example.app give Android/obb/com.example.app/main.12.com.example.app.obb.
     * ExpansionFileExtractor then writes the file into the app's Android/data folder. A missing
     * version resource throws IllegalStateException, which propagates out of
     * startHostingUpdateFiles2.
     */
    private String copyUpdateFileFromExpansion(String fileName, String newFileName) {
        UpdateLog.logInfo(logTag, "copyUpdateFileFromExpansion - fileName: " + fileName + ", newFileName: " + newFileName);

        String expansionPath = Environment.getExternalStorageDirectory().toString();
        String packageId = mContext.getPackageName();

        int mainExpansionFileVersion;
        try {
            // the expansion file belongs to the main version code of the app
            int expansionFileVersionResId = mContext.getResources().getIdentifier(
                    "main_expansion_file_version", "integer", mContext.getPackageName());
            mainExpansionFileVersion = mContext.getResources().getInteger(expansionFileVersionResId);
        } catch (Exception e) {
            UpdateLog.logError(logTag, "Failed to get R.integer.main_expansion_file_version");
            throw new IllegalStateException("Play-Fi - R.bool.isPlayFiUsingExpansion is TRUE but R.integer.main_expansion_file_version does not exist!");
        }

        String mMainExpansionFileName = "main." + mainExpansionFileVersion + "." + packageId + ".obb";
        UpdateLog.logInfo(logTag, "copyUpdateFileFromExpansion - mainExpansionFileName: " + mMainExpansionFileName);

        ExpansionFileExtractor expansionFileExtractor = new ExpansionFileExtractor();
        String expansionFilePath = expansionPath + "/Android/obb/" + packageId + "/" + mMainExpansionFileName;
        String unzippedFilePath = expansionPath + "/Android/data/" + packageId;
        expansionFileExtractor.extractFile(expansionFilePath, unzippedFilePath, fileName, newFileName);

        // The returned path uses fileName, not newFileName; every caller passes the same name for
        // both.
        return unzippedFilePath + "/" + fileName;
    }

    /**
     * Streams the asset in 1 KB chunks, and any failure is logged and swallowed. If the asset
     * cannot be opened no output file is created, while a failure during writing leaves a partial
     * file.
     */
    private void copyUpdateFileFromAssets(String inFile, String outFile) {
        UpdateLog.logInfo(logTag, "copyUpdateFileFromAssets - inFile: " + inFile + ", outFile: " + outFile);

        byte[] buff = new byte[1024];

        AssetManager assets = mContext.getAssets();

        int read;
        InputStream in = null;
        FileOutputStream out = null;

        try {
            in = assets.open(inFile);
            out = new FileOutputStream(outFile);

            while ((read = in.read(buff)) != -1) {
                out.write(buff, 0, read);
            }

            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            UpdateLog.logExceptionWithMessage(logTag, "Exception in in.read", e);
        } finally {
            // Closing again in finally covers the exception path; under the Closeable contract,
            // closing an already closed stream has no effect.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private void closeQuietly(Closeable aStream) {
        if (aStream == null) {
            return;
        }
        try {
            aStream.close();
        } catch (IOException e) {
            UpdateLog.logWarning(logTag, "closeQuietly - " + e);
        }
    }

    /**
     * Deletes every file copyUpdateFilesToSdCard may have placed; delete returns false for absent
     * files, which is only logged.
     */
    private void removeUpdateFilesFromSdCard() {
        UpdateLog.logInfo(logTag, "removeUpdateFilesFromSDCard()");

        if (mContext == null) {
            return;
        }

        String packageData = "/Android/data/" + mContext.getPackageName();

        File playCastZip = new File(Environment.getExternalStorageDirectory().toString() + packageData + "/playcast.zip");
        boolean playCastZipDeleted = playCastZip.delete();
        File recoveryZip = new File(Environment.getExternalStorageDirectory().toString() + packageData + "/recovery.zip");
        boolean recoveryZipDeleted = recoveryZip.delete();
        UpdateLog.logVerbose(logTag, "removeUpdateFilesFromSDCard - playcastZipDeleted: " + playCastZipDeleted + ", recoveryZipDeleted: " + recoveryZipDeleted);

        File playCast5Zip = new File(Environment.getExternalStorageDirectory().toString() + packageData + "/system5.zip");
        boolean playCast5ZipDeleted = playCast5Zip.delete();
        File caprica5Zip = new File(Environment.getExternalStorageDirectory().toString() + packageData + "/gc4a5.zip");
        boolean caprica5ZipDeleted = caprica5Zip.delete();
        File recovery5Zip = new File(Environment.getExternalStorageDirectory().toString() + packageData + "/recovery5.zip");
        boolean recovery5ZipDeleted = recovery5Zip.delete();
        UpdateLog.logVerbose(logTag, "removeUpdateFilesFromSDCard - playcast5ZipDeleted: " + playCast5ZipDeleted + ", cast5ZipDeleted: " + caprica5ZipDeleted + ", recovery5ZipDeleted: " + recovery5ZipDeleted);

        for (String productId : mMcuProductIds) {
            File mcuZip = new File(Environment.getExternalStorageDirectory().toString() + packageData + "/" + productId + ".zip");
            boolean mcuZipDeleted = mcuZip.delete();
            UpdateLog.logVerbose(logTag, "removeUpdateFilesFromSDCard - mcuZipDeleted: " + mcuZipDeleted + ", productId: " + productId);
        }
    }

    /**
     * Holds a partial wake lock and a high-performance Wi-Fi lock. A wake lock already held is
     * released and replaced by a fresh one, so it is held once at most and one releaseWakeLocks
     * call frees it.
     */
    @SuppressLint({"Wakelock", "InlinedApi", "WakelockTimeout", "InvalidWakeLockTag"})
    private synchronized void acquireWakeLocks() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

        if (mWakeLock == null) {
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.solrovia.playfi.sdk.updatecpulock");
        }

        if (mWakeLock != null) {
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else {
                mWakeLock.release();
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.solrovia.playfi.sdk.updatecpulock");
                mWakeLock.acquire();
            }
        }

        WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        if (wm != null) {
            if (mWifiLock == null) {
                mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "com.solrovia.playfi.sdk.updatewifilock");
            }
            if (mWifiLock != null) {
                if (!mWifiLock.isHeld()) {
                    mWifiLock.acquire();
                }
                UpdateLog.logDebug(logTag, "Update - takeWiFiWakeLocks - Wifi Lock held? " + mWifiLock.isHeld());
            }
        }
    }

    /**
     * Releases and drops each lock only if it is held; an unheld lock object is kept and reused by
     * the next acquire.
     */
    private void releaseWakeLocks() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }

        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
            UpdateLog.logDebug(logTag, "Update - releaseWiFiWakeLocks - Wifi Lock held? " + mWifiLock.isHeld());
            mWifiLock = null;
        }
    }

    /**
     * Stops any running update first, then returns false when no device needs anything. Otherwise
     * it snapshots the paired and remote lists for getCombinedUpdateList and starts
     * DeviceUpdaterThread2 when a paired device exists, leaving remote devices to the thread that
     * one starts when done; otherwise it starts the remote thread directly.
     */
    boolean startUpdate() {
        stopUpdate();

        int allUpdateListSize = getAllUpdateList().size();
        if (allUpdateListSize == 0) {
            return false;
        }

        // A new list object, so a list returned by an earlier getCombinedUpdateList call is no
        // longer refilled.
        mCombinedUpdateList = new ArrayList<>();

        boolean pairedUpdateExists;

        mPairedDevices = createListOfDevicesToUpdate(UpdateListType.PAIRED);
        pairedUpdateExists = mPairedDevices.size() > 0;
        mCombinedUpdateList.addAll(mPairedDevices);

        boolean remoteUpdateExists;
        mRemoteDevices = createListOfDevicesToUpdate(UpdateListType.REMOTE);
        remoteUpdateExists = mRemoteDevices.size() > 0;
        mCombinedUpdateList.addAll(mRemoteDevices);

        UpdateLog.logVerbose(logTag, logPrefix + "startUpdate - pairedUpdateExists: " + pairedUpdateExists +
                ", remoteUpdateExists: " + remoteUpdateExists);

        if (pairedUpdateExists) {
            mDeviceUpdaterThread2 = new DeviceUpdaterThread2();
            mDeviceUpdaterThread2.start();
        } else if (mUpdaterThreadType == UpdaterThreadType.MULTI_REMOTE_DEVICE_UPDATER_THREAD) {
            mMultiRemoteUpdaterThread = new MultiRemoteDeviceUpdaterThread();
            mMultiRemoteUpdaterThread.start();
        } else {
            mDeviceUpdaterThread = new DeviceUpdaterThread();
            mDeviceUpdaterThread.start();
        }
        return true;
    }

    /**
     * Clears shared state and hosting first, then terminates and forgets each thread. Nulling the
     * field makes the thread's own end-of-run identity check fail, and the two remote threads,
     * marked as stopped externally, still send cancel requests from their own run; the threads are
     * not joined and stop after their current pass.
     */
    void stopUpdate() {
        clearUpdateState();
        releaseWakeLocks();
        stopHostingUpdateFiles2();
        if (mDeviceUpdaterThread != null) {
            mDeviceUpdaterThread.terminate(true);
            mDeviceUpdaterThread = null;
        }
        if (mDeviceUpdaterThread2 != null) {
            mDeviceUpdaterThread2.terminate();
            mDeviceUpdaterThread2 = null;
        }
        if (mMultiRemoteUpdaterThread != null) {
            mMultiRemoteUpdaterThread.terminate(true);
            mMultiRemoteUpdaterThread = null;
        }
    }

    /**
     * Copies the files and registers each under its Files key, so the web server serves them at
     * the URLs the get...Url methods build. It must run before any request is sent.
     */
    private void startHostingUpdateFiles2() {
        UpdateLog.logVerbose(logTag, "startHostingUpdateFiles()");

        HostedFilePaths filePaths = copyUpdateFilesToSdCard();

        WebServerFacade webServerFacade = WebServerFacade.getInstance();

        UpdateLog.logVerbose(logTag, "startHostingUpdateFiles() - filename: " + Files.NORMAL_PLAYCAST + ", path: " + filePaths.getPlaycastPath() + ", address: " + getNormalPlaycastUrl());
        webServerFacade.addFilePath(Files.NORMAL_PLAYCAST, filePaths.getPlaycastPath());

        UpdateLog.logVerbose(logTag, "startHostingUpdateFiles() - filename: " + Files.RECOVERY_PLAYCAST + ", path: " + filePaths.getRecoveryPlaycastPath() + ", address: " + getRecoveryPlaycastUrl());
        webServerFacade.addFilePath(Files.RECOVERY_PLAYCAST, filePaths.getRecoveryPlaycastPath());

        UpdateLog.logVerbose(logTag, "startHostingUpdateFiles() - filename: " + Files.NORMAL_SYSTEM5 + ", path: " + filePaths.getSystem5Path() + ", address: " + getNormalSystem5Url());
        webServerFacade.addFilePath(Files.NORMAL_SYSTEM5, filePaths.getSystem5Path());

        UpdateLog.logVerbose(logTag, "startHostingUpdateFiles() - filename: " + Files.NORMAL_GC4A5 + ", path: " + filePaths.getGc4a5Path() + ", address: " + getNormalGc4a5Url());
        webServerFacade.addFilePath(Files.NORMAL_GC4A5, filePaths.getGc4a5Path());

        UpdateLog.logVerbose(logTag, "startHostingUpdateFiles() - filename: " + Files.RECOVERY_RECOVERY5 + ", path: " + filePaths.getRecovery5Path() + ", address: " + getRecoveryCaprica5Url());
        webServerFacade.addFilePath(Files.RECOVERY_RECOVERY5, filePaths.getRecovery5Path());

        for (String productId : mMcuProductIds) {
            String filename = productId + ".zip";
            String path = filePaths.getMcuPath(productId);
            UpdateLog.logVerbose(logTag, "startHostingUpdateFiles() - filename: " + filename + ", path: " + path + ", address: " + getMcuUpdateUrl(productId));
            if (path != null) {
                webServerFacade.addFilePath(filename, path);
            }
        }
    }

    /**
     * Unregisters the five main keys and deletes the copied files, the MCU zips included.
     */
    void stopHostingUpdateFiles2() {
        UpdateLog.logVerbose(logTag, "stopHostingUpdateFiles()");

        WebServerFacade webServerFacade = WebServerFacade.getInstance();

        webServerFacade.removeFilePath(Files.NORMAL_PLAYCAST);
        UpdateLog.logVerbose(logTag, "stopHostingUpdateFiles() - filename: " + Files.NORMAL_PLAYCAST);

        webServerFacade.removeFilePath(Files.RECOVERY_PLAYCAST);
        UpdateLog.logVerbose(logTag, "stopHostingUpdateFiles() - filename: " + Files.RECOVERY_PLAYCAST);

        webServerFacade.removeFilePath(Files.NORMAL_SYSTEM5);
        UpdateLog.logVerbose(logTag, "stopHostingUpdateFiles() - filename: " + Files.NORMAL_SYSTEM5);

        webServerFacade.removeFilePath(Files.NORMAL_GC4A5);
        UpdateLog.logVerbose(logTag, "stopHostingUpdateFiles() - filename: " + Files.NORMAL_GC4A5);

        webServerFacade.removeFilePath(Files.RECOVERY_RECOVERY5);
        UpdateLog.logVerbose(logTag, "stopHostingUpdateFiles() - filename: " + Files.RECOVERY_RECOVERY5);

        removeUpdateFilesFromSdCard();
    }

    /**
     * Scans from the index after aCurrentDevice and returns the first device not in a final state
     * whose live version differs from aTestForVersion; -1 at the end of the list, -2 for a null
     * list. The in-use and aux checks only log. With a cursor of 1 in a list of 3 only index 2 is
     * scanned, and a cursor of 2 returns -1 at once.
     */
    private int selectNextDeviceToUpdate(List<UpdateDevice> aUpdateList, int aCurrentDevice, int aTestForVersion) {
        if (aUpdateList == null) {
            UpdateLog.logError(logTag, logPrefix + "selectNextDeviceToUpdate - updateList was NULL");
            return -2;//indicates ERROR
        }

        if (aCurrentDevice >= (aUpdateList.size() - 1)) {
            UpdateLog.logError(logTag, logPrefix + "selectNextDeviceToUpdate - currentDevice was greater than updateList.size()!");
            return -1;//indicates complete/end of list
        }

        for (int i = (aCurrentDevice + 1); i < aUpdateList.size(); i++) {
            UpdateDevice devices = aUpdateList.get(i);

            if (devices.getState() == UpdateState.FAILURE ||
                    devices.getState() == UpdateState.UPDATE_FAILED_TO_INITIALIZE ||
                    devices.getState() == UpdateState.COMPLETE ||
                    devices.getState() == UpdateState.DEVICE_UNAVAILABLE) {
                continue;
            }

            if (mControllerSDK.getDeviceEntry(devices.getDeviceGroup(), ZoneId.ZONE_0) != PairingState.AVAILABLE_TO_PAIR_OR_LINK) {
                UpdateLog.logDebug(logTag, logPrefix + "selectNextDeviceToUpdate - " + devices.getName() + " is IN-USE");
            } else if (hasAuxInput(devices)) {
                UpdateLog.logDebug(logTag, logPrefix + "selectNextDeviceToUpdate - " + devices.getName() + " has AUX-IN");
            }

            if (!isProperlyUpdated(devices.getDeviceId(), aTestForVersion)) {
                UpdateLog.logInfo(logTag, logPrefix + "selectNextDeviceToUpdate - selected position: " + i +
                        ", Device Name: " + devices.getName() + ", ID: " + devices.getDeviceId());
                return i;
            }
        }

        return -1;
    }

    /**
     * Works like selectNextDeviceToUpdate, but also requires NORMAL_UPDATE mode, and in the SYS0
     * pass skips devices whose live version is already in 103800 to 104999.
     */
    private int selectDeviceToUpdate(UpdateType aUpdateType, List<UpdateDevice> aUpdateList, int aCurrentDevice, int aCheckForVersion) {
        if (aUpdateList == null) {
            UpdateLog.logError(logTag, logPrefix + "selectDeviceToUpdate - updateList was NULL");
            return -2;//indicates ERROR
        }

        if (aCurrentDevice >= (aUpdateList.size() - 1)) {
            UpdateLog.logError(logTag, logPrefix + "selectDeviceToUpdate - currentDevice was greater than updateList.size()!");
            return -1;//indicates complete/end of list
        }

        // convert UpdateType to UpdateMode
        UpdateMode paramUpdateType = UpdateMode.NOT_UPDATING;
        switch (aUpdateType) {
            case SYS0_UPDATE:
                paramUpdateType = UpdateMode.NORMAL_UPDATE;
                break;
            case NORMAL_UPDATE:
                paramUpdateType = UpdateMode.NORMAL_UPDATE;
                break;
            default:
                break;
        }

        UpdateLog.logDebug(logTag, logPrefix + "selectDeviceToUpdate - deviceUpdateType: " + paramUpdateType);

        for (int i = (aCurrentDevice + 1); i < aUpdateList.size(); i++) {
            UpdateDevice devices = aUpdateList.get(i);

            if (devices.getState() == UpdateState.FAILURE ||
                    devices.getState() == UpdateState.UPDATE_FAILED_TO_INITIALIZE ||
                    devices.getState() == UpdateState.COMPLETE ||
                    devices.getState() == UpdateState.DEVICE_UNAVAILABLE) {
                continue;
            }

            int deviceCaprica = parseVersion(extractDigits(getPlayFiVersionForDevice(devices.getDeviceId())));
            if (aUpdateType == UpdateType.SYS0_UPDATE &&
                    deviceCaprica <= 104999 &&
                    deviceCaprica >= 103800) {
                continue;
            }

            if (mControllerSDK.getDeviceEntry(devices.getDeviceGroup(), ZoneId.ZONE_0) != PairingState.AVAILABLE_TO_PAIR_OR_LINK) {
                UpdateLog.logDebug(logTag, logPrefix + "selectDeviceToUpdate - " + devices.getName() + " is IN-USE");
            } else if (hasAuxInput(devices)) {
                UpdateLog.logDebug(logTag, logPrefix + "selectDeviceToUpdate - " + devices.getName() + " has AUX-IN");
            }

            if (devices.getMode() == paramUpdateType &&
                    !isProperlyUpdated(devices.getDeviceId(), aCheckForVersion)) {
                UpdateLog.logInfo(logTag, logPrefix + "selectDeviceToUpdate - selected position: " + i +
                        ", Device Name: " + devices.getName() +
                        ", ID: " + devices.getDeviceId());
                return i;
            }
        }

        return -1;
    }

    /**
     * Replaces any state, including FAILURE, with COMPLETE when the live version matches; null
     * entries are skipped.
     */
    private void checkIfUpdateComplete(List<UpdateDevice> updateList, int aLookForVersion) {
        if (updateList == null) {
            UpdateLog.logError(logTag, logPrefix + "checkIfUpdateComplete - null parameter");
            return;
        }

        for (UpdateDevice aUpdateList : updateList) {
            if (aUpdateList != null && isProperlyUpdated(aUpdateList.getDeviceId(), aLookForVersion)) {
                UpdateLog.logInfo(logTag, logPrefix + "checkIfUpdateCompleted - device: " + aUpdateList.getName() + " being set to complete!");
                aUpdateList.setUpdateState(UpdateState.COMPLETE);
            }
        }
    }

    /**
     * Returns true on a match even when it leaves the state alone because an MCU update is still
     * pending; the caller then moves the device to the MCU stage.
     */
    private boolean isUpdateCompleted(UpdateDevice aDevice, int aLookForVersion, boolean aMcuUpdatePending) {
        if (aDevice != null && isProperlyUpdated(aDevice.getDeviceId(), aLookForVersion)) {
            UpdateLog.logInfo(logTag, logPrefix + "checkIfUpdateCompleted - device: " + aDevice.getName() + " being set to COMPLETE!");
            if (!aMcuUpdatePending) {
                aDevice.setUpdateState(UpdateState.COMPLETE);
            }
            return true;
        }
        return false;
    }

    /**
     * Marks every entry whose live version is in the inclusive range as RECOVERY_CREATED, whatever
     * its current state.
     */
    private void checkIfRecoveryCompleted(List<UpdateDevice> updateList, int aLookForVersion1, int aLookForVersion2) {
        if (updateList == null) {
            UpdateLog.logError(logTag, logPrefix + "checkIfRecoveryCompleted - null parameter");
            return;
        }

        for (UpdateDevice aUpdateList : updateList) {
            if (aUpdateList != null && isProperlyUpdatedInRange(aUpdateList.getDeviceId(), aLookForVersion1, aLookForVersion2)) {
                UpdateLog.logInfo(logTag, logPrefix + "checkIfRecoveryCompleted - device: " + aUpdateList.getName() + " being set to RECOVERY_CREATED!");
                aUpdateList.setUpdateState(UpdateState.RECOVERY_CREATED);
            }
        }
    }

    /**
     * Sets each device's mode and resets its state to PLEASE_WAIT. A device already in the
     * recovery range (50104001 to 50108255 for CAPRICA5, 103800 to 104999 otherwise) gets
     * NORMAL_UPDATE; any other gets RECOVERY_UPDATE when aShouldAlterUpdateType is true and
     * NORMAL_UPDATE when it is false. The in-use and aux checks only log.
     */
    private void assignUpdateTypes(List<UpdateDevice> updateList, boolean aShouldAlterUpdateType) {
        for (int i = 0; i < updateList.size(); i++) {
            if (updateList.get(i).getCurrentDeviceModel() == DeviceModel.CAPRICA5) {
                int updateCaprica = parseVersion(extractDigits(updateList.get(i).getFirmwareVersion()));
                if (updateCaprica <= 50108255 && updateCaprica >= 50104001) {
                    updateList.get(i).setCurrentUpdateType(UpdateMode.NORMAL_UPDATE);
                } else if (aShouldAlterUpdateType) {
                    updateList.get(i).setCurrentUpdateType(UpdateMode.RECOVERY_UPDATE);
                } else {
                    updateList.get(i).setCurrentUpdateType(UpdateMode.NORMAL_UPDATE);
                }
            } else {
                int updateCaprica = parseVersion(extractDigits(updateList.get(i).getFirmwareVersion()));
                if (updateCaprica <= 104999 && updateCaprica >= 103800) {
                    updateList.get(i).setCurrentUpdateType(UpdateMode.NORMAL_UPDATE);
                } else if (aShouldAlterUpdateType) {
                    updateList.get(i).setCurrentUpdateType(UpdateMode.RECOVERY_UPDATE);
                } else {
                    updateList.get(i).setCurrentUpdateType(UpdateMode.NORMAL_UPDATE);
                }
            }

            if (mControllerSDK.getDeviceEntry(updateList.get(i).getDeviceGroup(), ZoneId.ZONE_0) != PairingState.AVAILABLE_TO_PAIR_OR_LINK) {
                UpdateLog.logDebug(logTag, logPrefix + "selectNextDeviceToUpdate - " + updateList.get(i).getName() + " is IN-USE");
            } else if (hasAuxInput(updateList.get(i))) {
                UpdateLog.logDebug(logTag, logPrefix + "selectNextDeviceToUpdate - " + updateList.get(i).getName() + " has AUX-IN");
            }

            updateList.get(i).setUpdateState(UpdateState.PLEASE_WAIT);
        }
    }

    /**
     * Exact, case-sensitive match; a null message throws.
     */
    private boolean isSuccessStatus(String aStatusMessage) {
        return aStatusMessage.contentEquals("success");
    }

    // checks whether the device has answered with a reboot response
    private boolean hasRemoteRespondedDevice(UpdateDevice aUpdateDevice) {
        // Iterates under this instance's lock, so addRemoteResponse cannot change the list during
        // the loop.
        ArrayList<String> respondedDeviceIds = getRespondedDeviceIds();
        if (respondedDeviceIds != null) {
            synchronized (this) {
                for (String aResponse : respondedDeviceIds) {
                    if (aResponse != null && aResponse.contentEquals(aUpdateDevice.getDeviceId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Called from outside with a device id; duplicates are kept, which the matching in
     * hasRemoteRespondedDevice tolerates.
     */
    synchronized void addRemoteResponse(String aResponse) {
        UpdateLog.logVerbose("temp3", "Response from " + aResponse);
        mRespondedDeviceIds.add(aResponse);
    }

    /**
     * Turns TIMEOUT devices into COMPLETE when the first sub-device now reports
     * mCurrentPlayFiVersion or the device has no sub-devices; it changes and returns the same
     * list.
     */
    List<UpdateDevice> searchForUpdatedDevicesWhichTimedOut(List<UpdateDevice> aUpdateList) {
        for (int i = 0; i < aUpdateList.size(); i++) {
            UpdateDevice updateDevice = aUpdateList.get(i);
            if (updateDevice.getState() == UpdateState.TIMEOUT) {
                List<String> subDeviceIds = updateDevice.getSubDeviceIds();
                if (subDeviceIds.size() > 0 && !isProperlyUpdated(subDeviceIds.get(0), mCurrentPlayFiVersion)) {
                    UpdateLog.logVerbose(logTag, logPrefix + "searchForUpdatedDevicesWhichTimedOut - did not find all devices");
                } else {
                    updateDevice.setUpdateState(UpdateState.COMPLETE);
                }
            }
        }
        return aUpdateList;
    }

    String extractDigits(String versionString) {
        if (versionString == null) {
            return null;
        }
        StringBuilder versionInt = new StringBuilder();
        for (int i = 0; i < versionString.length(); i++) {
            char currentChar = versionString.charAt(i);
            if (Character.isDigit(currentChar)) {
                versionInt.append(currentChar);
            }
        }
        return versionInt.toString();
    }

    /**
     * Status string polled from a remote device by group id through command 4100007; it can be
     * null, which the callers check.
     */
    private String getDeviceStatusString(DeviceGroup speaker) {
        return (String) mControllerSDK.dispatchCommand(4100007, new Object[]{"PLAYFI_API_TOKEN", speaker.getGroupId()});
    }

    /**
     * Asks the device through command 4100006 to cancel its update; the runs call it after their
     * loop when stopped externally.
     */
    private boolean cancelRemoteUpdate(DeviceGroup speaker) {
        return (Boolean) mControllerSDK.dispatchCommand(4100006, new Object[]{"PLAYFI_API_TOKEN", speaker});
    }

    /**
     * Each request method returns the controller's result code; MultiRemoteDeviceUpdaterThread
     * fails the device on 0 or 3, and DeviceUpdaterThread fails it on 3.
     */
    private int requestRemoteRecoveryUpdate(DeviceGroup speaker, String uri, String version) {
        return (Integer) mControllerSDK.dispatchCommand(4100005, "PLAYFI_API_TOKEN", speaker, uri, version);
    }

    private int requestRemoteMcuUpdate(DeviceGroup speaker, String uri, String version) {
        return (Integer) mControllerSDK.dispatchCommand(4100008, "PLAYFI_API_TOKEN", speaker, uri, version);
    }

    private int requestRemoteFinalUpdate(DeviceGroup speaker, String uri, String version) {
        return (Integer) mControllerSDK.dispatchCommand(4100004, "PLAYFI_API_TOKEN", speaker, uri, version);
    }

    /**
     * The CAPRICA5 final update shares command 4100004 but passes the gc4a5 URL as an extra last
     * argument.
     */
    private int requestRemoteCaprica5FinalUpdate(DeviceGroup speaker, String uri, String castUri, String version) {
        return (Integer) mControllerSDK.dispatchCommand(4100004, "PLAYFI_API_TOKEN", speaker, uri, version, castUri);
    }

    /**
     * Entry points for device reports; each overwrites the previous value for the id and is
     * emptied by clearUpdateState.
     */
    synchronized void putDeviceUpdateStatus(String deviceId, String updateStatus) {
        mDeviceUpdateStatuses.put(deviceId, updateStatus);
    }

    synchronized void putRecoveryResponse(String deviceId, String updateStatus) {
        mRecoveryResponses.put(deviceId, updateStatus);
    }

    /**
     * Returns null when no recovery response has arrived yet for the id.
     */
    private String getRecoveryResponseMessage(String aDeviceId) {
        if (mRecoveryResponses.containsKey(aDeviceId)) {
            String recoveryResponseMessage = mRecoveryResponses.get(aDeviceId);
            UpdateLog.logVerbose(logTag, "getDeviceUpdateRecoveryResponseMessageStatus - " + recoveryResponseMessage);
            return recoveryResponseMessage;
        }

        return null;
    }

    /**
     * Plays the UPDATE channel on zone 0, then takes isZonePaired(ZONE_0) as the paired signal. The
     * wait also ends as soon as no updater is running. On failure, zone 0 is muted and search
     * paused.
     */
    private boolean pairForUpdate(UpdateDevice aDevice) {
        try {
            mControllerSDK.playSourceOnZone(aDevice.getDeviceGroup(), ZoneId.ZONE_0, ChannelKind.UPDATE);
        } catch (DeviceGroup.GroupException e) {
            // pairing failures are detected by the loop below
        }

        int killTimer;
        // wait at most about 25 seconds for the pairing
        for (killTimer = 0; isDeviceUpdaterThreadRunning2() && !mControllerSDK.isZonePaired(ZoneId.ZONE_0) && killTimer <= 25; killTimer++) {
            try {
                Thread.sleep(1000);
                UpdateLog.logInfo(logTag, logPrefix + "Pairing Loop - killTimer: " + killTimer);
            } catch (InterruptedException e) {
                UpdateLog.logError(logTag, logPrefix + "Thread Interrupted");
            }
        }

        UpdateLog.logInfo(logTag, logPrefix + "Exited pairing loop - isDeviceUpdaterThreadRunning(): " + isDeviceUpdaterThreadRunning2()
                + ", mControllerSDK.weArePaired( ZONE_0 ): " + mControllerSDK.isZonePaired(ZoneId.ZONE_0)
                + ", killTimer: " + killTimer);

        boolean paired = false;
        if (mControllerSDK.isZonePaired(ZoneId.ZONE_0)) {
            paired = true;
        } else {
            mControllerSDK.muteZone(ZoneId.ZONE_0);
            mControllerSDK.pauseSearch();
        }

        return paired;
    }

    /**
     * Sends the paired-path update command and returns true for any non-null device. For SYS0,
     * firmware below 120001 outside 103800 to 104999 gets the recovery URL through command
     * 4100000; any other firmware gets command 4100001 with the recovery version formatted from
     * its digits.
     */
    private boolean sendUpdateMessage(UpdateType aUpdateType, UpdateDevice aDevice) {
        if (aDevice == null) {
            UpdateLog.logError(logTag, logPrefix + "sendUpdateMessage returning false");
            return false;
        }

        String deviceId = aDevice.getDeviceId();
        switch (aUpdateType) {
            case SYS0_UPDATE: {
                int caprica = parseVersion(extractDigits(aDevice.getFirmwareVersion()));
                if (caprica < 120001 && (caprica < 103800 || caprica > 104999)) {
                    List<String> playerIdList = new ArrayList<>();
                    playerIdList.add(deviceId);
                    mControllerSDK.dispatchCommand(4100000, "PLAYFI_API_TOKEN", playerIdList, getRecoveryPlaycastUrl());
                } else {
                    String sVersionToSend = Integer.toString(mSys0PlayFiVersion);
                    String newVersion = sVersionToSend.charAt(0) + "." + sVersionToSend.charAt(1) + "." + sVersionToSend.charAt(2) + "." + sVersionToSend.substring(3, 6);
                    UpdateLog.logWarning(logTag, logPrefix + "sendUpdateMessage - RECOVERY sending: " + newVersion);

                    mControllerSDK.dispatchCommand(4100001, "PLAYFI_API_TOKEN", deviceId, getRecoveryPlaycastUrl(), newVersion);
                }
                // While the device is CREATING_RECOVERY, checkProgressUpdate acts only on Failed
                // statuses.
                aDevice.setUpdateState(UpdateState.CREATING_RECOVERY);
                break;
            }
            case NORMAL_UPDATE: {
                List<String> playerIdList = new ArrayList<>();
                playerIdList.add(deviceId);
                mControllerSDK.dispatchCommand(4100000, "PLAYFI_API_TOKEN", playerIdList, getNormalPlaycastUrl());
                break;
            }
            default:
                break;
        }

        return true;
    }

    /**
     * Polls the device's status string and maps it onto the device state; true means the state or
     * percent moved, which restarts the caller's timeout. While the device is CREATING_RECOVERY or
     * MCU_UPDATE, only a Failed status is acted on.
     */
    private boolean checkRemoteProgressUpdate(UpdateDevice aDevice) {
        String status = getDeviceStatusString(aDevice.getDeviceGroup());
        UpdateLog.logDebug(logTag, logPrefix + "checkRemoteProgressUpdate - device: " + aDevice.getAddress() + ", status: " + status);
        boolean bProgressUpdated = false;
        if (status != null && status.length() != 0) {
            if (aDevice.getState() != UpdateState.CREATING_RECOVERY && aDevice.getState() != UpdateState.MCU_UPDATE) {
                UpdateState previousUpdateStatus = aDevice.getState();
                int previousDownloadPercent = aDevice.getProgress();

                UpdateLog.logDebug(logTag, logPrefix + "checkRemoteProgressUpdate - Device: " + aDevice.getName() + " received status: " + status + ", previousUpdateStatus: " + previousUpdateStatus + ", previousDownloadPercent: " + previousDownloadPercent);
                if (status.contains("Downloading")) {
                    // Downloading:0 is treated as still connecting; any other Downloading value
                    // parses the number after the colon.
                    if (status.contentEquals("Downloading:0")) {
                        bProgressUpdated = previousUpdateStatus != UpdateState.CONNECTING_DEVICE_FOR_UPDATE;
                        aDevice.setUpdateState(UpdateState.CONNECTING_DEVICE_FOR_UPDATE);
                    } else {
                        // indicate device is actively updating
                        bProgressUpdated = previousUpdateStatus != UpdateState.DOWNLOADING;
                        aDevice.setUpdateState(UpdateState.DOWNLOADING);
                        try {
                            // At 30 percent, Downloading:42 sets 42 and returns true, while
                            // Downloading:25 leaves 30.
                            int result = Integer.parseInt(status.substring(status.indexOf(":") + 1, status.length()));
                            // only update here if this value is greater than last one
                            if (previousDownloadPercent < result) {
                                aDevice.setDownloadPercent(result);
                                bProgressUpdated = true;
                            }
                        } catch (Exception e) {
                            UpdateLog.logWarning(logTag, logPrefix + "checkProgressUpdate - Failed to parseInt in DOWNLOADING, error is " + e);
                            aDevice.setDownloadPercent(0);
                        }
                    }
                } else if (status.contains("Installing") || status.contains("Verifying")) {
                    // just show the bar at 100%
                    bProgressUpdated = previousUpdateStatus != UpdateState.INSTALLING;
                    aDevice.setUpdateState(UpdateState.INSTALLING);
                    aDevice.setDownloadPercent(100);
                } else if (status.contains("Install Complete")) {
                    UpdateLog.logWarning(logTag, logPrefix + "checkProgressUpdate - Install Complete");
                } else if (status.contains("Failed")) {
                    if (aDevice.getState() != UpdateState.FAILURE) {
                        aDevice.setUpdateState(UpdateState.FAILURE);
                        try {
                            aDevice.setDownloadPercent(Integer.parseInt(status.substring(status.indexOf(":") + 1, status.length())));
                        } catch (Exception e) {
                            UpdateLog.logWarning(logTag, logPrefix + "checkProgressUpdate - Failed to parseInt in FAILURE state, error is " + e);
                            aDevice.setDownloadPercent(-666);
                        }
                        UpdateLog.logError(logTag, logPrefix + "checkProgressUpdate - FAILURE - error code: " + aDevice.getProgress());
                        bProgressUpdated = true;
                    }
                }
            } else if (status.contains("Failed")) {
                if (aDevice.getState() != UpdateState.FAILURE) {
                    aDevice.setUpdateState(UpdateState.FAILURE);
                    try {
                        aDevice.setDownloadPercent(Integer.parseInt(status.substring(status.indexOf(":") + 1, status.length())));
                    } catch (Exception e) {
                        UpdateLog.logWarning(logTag, logPrefix + "checkProgressUpdate - Failed to parseInt in FAILURE state, error is " + e);
                        aDevice.setDownloadPercent(-666);
                    }
                    UpdateLog.logError(logTag, logPrefix + "checkProgressUpdate - FAILURE - error code: " + aDevice.getProgress());
                }
            }
        }
        return bProgressUpdated;
    }

    // check the update status reported by the device
    private boolean checkProgressUpdate(UpdateDevice aDevice) {
        // Unlike checkRemoteProgressUpdate, it reads the status pushed into the shared map, once
        // per setUpdateRequested; any change of percent counts, including a drop, and Verifying is
        // not handled.
        boolean progressUpdated = false;

        if (aDevice == null) {
            UpdateLog.logError(logTag, logPrefix + "checkProgressUpdate - device was NULL!");
            return false;
        }

        // Without a new report flag nothing is read and false is returned, so the caller's timeout
        // keeps running.
        if (consumeUpdateRequest()) {
            HashMap<String, String> statuses = getDeviceUpdateStatuses();
            if (statuses != null) {
                String status = statuses.get(aDevice.getDeviceId());

                // While the device is CREATING_RECOVERY, only a Failed status is acted on.
                if (aDevice.getState() != UpdateState.CREATING_RECOVERY) {
                    if (status != null) {
                        UpdateState previousUpdateStatus = aDevice.getState();
                        int previousDownloadPercent = aDevice.getProgress();

                        UpdateLog.logDebug(logTag, logPrefix + "checkProgressUpdate - Device: " + aDevice.getName() + " received status: " + status + ", previousUpdateStatus: " + previousUpdateStatus + ", previousDownloadPercent: " + previousDownloadPercent);

                        if (status.contains("Downloading")) {
                            if (status.contentEquals("Downloading:0")) {
                                progressUpdated = previousUpdateStatus != UpdateState.CONNECTING_DEVICE_FOR_UPDATE;

                                aDevice.setUpdateState(UpdateState.CONNECTING_DEVICE_FOR_UPDATE);
                            } else {
                                // indicate device is actively updating
                                progressUpdated = previousUpdateStatus != UpdateState.DOWNLOADING;

                                aDevice.setUpdateState(UpdateState.DOWNLOADING);
                                try {
                                    aDevice.setDownloadPercent(Integer.parseInt(status.substring(status.indexOf(":") + 1, status.length())));
                                    if (previousDownloadPercent != aDevice.getProgress()) {
                                        progressUpdated = true;
                                    }
                                } catch (Exception e) {
                                    UpdateLog.logWarning(logTag, logPrefix + "checkProgressUpdate - Failed to parseInt in DOWNLOADING, error is " + e);
                                    aDevice.setDownloadPercent(0);
                                }
                            }
                        } else if (status.contains("Installing")) {
                            // just show the bar at 100%
                            progressUpdated = previousUpdateStatus != UpdateState.INSTALLING;

                            aDevice.setUpdateState(UpdateState.INSTALLING);
                            aDevice.setDownloadPercent(100);
                        } else if (status.contains("Install Complete")) {
                            UpdateLog.logWarning(logTag, logPrefix + "checkProgressUpdate - Install Complete");
                        } else if (status.contains("Failed")) {
                            if (aDevice.getState() != UpdateState.FAILURE) {
                                aDevice.setUpdateState(UpdateState.FAILURE);
                                try {
                                    aDevice.setDownloadPercent(Integer.parseInt(status.substring(status.indexOf(":") + 1, status.length())));
                                } catch (Exception e) {
                                    UpdateLog.logWarning(logTag, logPrefix + "checkProgressUpdate - Failed to parseInt in FAILURE state, error is " + e);
                                    aDevice.setDownloadPercent(-666);
                                }
                                UpdateLog.logError(logTag, logPrefix + "checkProgressUpdate - FAILURE - error code: " + aDevice.getProgress());
                                progressUpdated = true;
                            }
                        }
                    }
                } else if (status != null && status.contains("Failed")) {
                    if (aDevice.getState() != UpdateState.FAILURE) {
                        aDevice.setUpdateState(UpdateState.FAILURE);
                        try {
                            aDevice.setDownloadPercent(Integer.parseInt(status.substring(status.indexOf(":") + 1, status.length())));
                        } catch (Exception e) {
                            UpdateLog.logWarning(logTag, logPrefix + "checkProgressUpdate - Failed to parseInt in FAILURE state, error is " + e);
                            aDevice.setDownloadPercent(-666);
                        }
                        UpdateLog.logError(logTag, logPrefix + "checkProgressUpdate - FAILURE - error code: " + aDevice.getProgress());
                    }
                }
            }
        }
        return progressUpdated;
    }

    /**
     * Advances stages from live versions. A recovery is done when the version reaches 50104001 to
     * 50108255 for CAPRICA5 or 104003 to 104999 otherwise; a final update when it equals the
     * target, moving to the MCU stage if MCU firmware is still older; an MCU update when both MCU
     * numbers equal the asset pair. Each advance restarts the device's timeout.
     */
    private void checkMultiUpdateCompletion(List<UpdateDevice> aUpdateList, Map<String, MultiUpdateSentState> aSentStates, Map<String, Long> aStartTimes) {
        for (UpdateDevice updateDevice : aUpdateList) {
            MultiUpdateSentState sentState = aSentStates.get(updateDevice.getAddress());
            if (updateDevice.getCurrentDeviceModel() == DeviceModel.CAPRICA5) {
                if (sentState == MultiUpdateSentState.SENT_RECOVERY_UPDATE && isRecoveryCompleted(updateDevice, 50104001, 50108255)) {
                    UpdateLog.logError(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - " + updateDevice.getName() + " recovery completion detected!");
                    UpdateLog.logError(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - " + updateDevice.getName() + " Switching State to: MultiUpdateSentEnum.NOT_SENT_FINAL_UPDATE, from: MultiUpdateSentEnum.SENT_RECOVERY_UPDATE");
                    aSentStates.put(updateDevice.getAddress(), MultiUpdateSentState.NOT_SENT_FINAL_UPDATE);
                    aStartTimes.put(updateDevice.getAddress(), System.currentTimeMillis());
                }
            } else if (sentState == MultiUpdateSentState.SENT_RECOVERY_UPDATE && isRecoveryCompleted(updateDevice, 104003, 104999)) {
                UpdateLog.logError(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - " + updateDevice.getName() + " recovery completion detected!");
                UpdateLog.logError(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - " + updateDevice.getName() + " Switching State to: MultiUpdateSentEnum.NOT_SENT_FINAL_UPDATE, from: MultiUpdateSentEnum.SENT_RECOVERY_UPDATE");
                aSentStates.put(updateDevice.getAddress(), MultiUpdateSentState.NOT_SENT_FINAL_UPDATE);
                aStartTimes.put(updateDevice.getAddress(), System.currentTimeMillis());
            }

            // sentState was read once at the top of the loop, so a device advances at most one
            // stage per pass.
            boolean mcuUpdateNeeded = isDeviceMcuUpdateNeeded2(updateDevice);
            int finalVersion = updateDevice.getCurrentDeviceModel() == DeviceModel.CAPRICA5
                    ? mCaprica5CurrentPlayFiVersion
                    : mCurrentPlayFiVersion;
            if (sentState == MultiUpdateSentState.SENT_FINAL_UPDATE && isUpdateCompleted(updateDevice, finalVersion, mcuUpdateNeeded)) {
                UpdateLog.logError(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - " + updateDevice.getName() + " update completion detected!");
                if (mcuUpdateNeeded) {
                    UpdateLog.logError(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - " + updateDevice.getName() + " Switching State to: MultiUpdateSentEnum.NOT_SENT_MCU_UPDATE, from: MultiUpdateSentEnum.SENT_FINAL_UPDATE");
                    aSentStates.put(updateDevice.getAddress(), MultiUpdateSentState.NOT_SENT_MCU_UPDATE);
                } else {
                    UpdateLog.logError(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - " + updateDevice.getName() + " Switching State to: MultiUpdateSentEnum.UPDATE_COMPLETE, from: MultiUpdateSentEnum.SENT_FINAL_UPDATE");
                    aSentStates.put(updateDevice.getAddress(), MultiUpdateSentState.UPDATE_COMPLETE);
                }
                aStartTimes.put(updateDevice.getAddress(), System.currentTimeMillis());
            }

            if (updateDevice.getCurrentDeviceModel() != DeviceModel.CAPRICA5
                    && sentState == MultiUpdateSentState.SENT_MCU_UPDATE
                    && checkIfMcuUpdateCompleted(updateDevice)) {
                UpdateLog.logError(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - " + updateDevice.getName() + " update completion detected!");
                UpdateLog.logError(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - " + updateDevice.getName() + " Switching State to: MultiUpdateSentEnum.UPDATE_COMPLETE, from: MultiUpdateSentEnum.SENT_MCU_UPDATE");
                aSentStates.put(updateDevice.getAddress(), MultiUpdateSentState.UPDATE_COMPLETE);
                aStartTimes.put(updateDevice.getAddress(), System.currentTimeMillis());
            }
        }
    }

    /**
     * For each device in a NOT_SENT stage, sends the matching request and retries once on result
     * 0. Result 0 or 3 fails the device with -670 or -669; any other result moves it to the SENT
     * stage and restarts its timeout, and a final request also sets RECOVERY_CREATED.
     */
    private void sendRemoteUpdateMessageIfNotSent(List<UpdateDevice> aUpdateList, Map<String, MultiUpdateSentState> aSentStates, Map<String, Long> aStartTimes) {
        for (UpdateDevice updateDevice : aUpdateList) {
            MultiUpdateSentState sentState = aSentStates.get(updateDevice.getAddress());
            UpdateLog.logDebug(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - sendRemoteUpdateMessageIfNotSent - " + updateDevice.getName() + ", sentStatus: " + sentState);
            if (sentState == null) {
                return;
            }

            int updateCode;
            switch (sentState) {
                case NOT_SENT_FINAL_UPDATE:
                    updateCode = requestRemoteUpdate(UpdateType.NORMAL_UPDATE, updateDevice);
                    if (updateCode == 0) {
                        UpdateLog.logError(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - " + updateDevice.getName() + " sendUpdateMessage returned UPDATE_REQUEST_RESULT_NONE! Retrying NORMAL_UPDATE");
                        updateCode = requestRemoteUpdate(UpdateType.NORMAL_UPDATE, updateDevice);
                    }
                    break;
                case NOT_SENT_RECOVERY_UPDATE:
                    updateCode = requestRemoteUpdate(UpdateType.SYS0_UPDATE, updateDevice);
                    if (updateCode == 0) {
                        UpdateLog.logError(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - " + updateDevice.getName() + " sendUpdateMessage returned UPDATE_REQUEST_RESULT_NONE! Retrying SYS0_UPDATE");
                        updateCode = requestRemoteUpdate(UpdateType.SYS0_UPDATE, updateDevice);
                    }
                    break;
                case NOT_SENT_MCU_UPDATE:
                    updateCode = requestRemoteUpdate(UpdateType.MCU_UPDATE, updateDevice);
                    if (updateCode == 0) {
                        UpdateLog.logError(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - " + updateDevice.getName() + " sendUpdateMessage returned UPDATE_REQUEST_RESULT_NONE! Retrying MCU_UPDATE");
                        updateCode = requestRemoteUpdate(UpdateType.MCU_UPDATE, updateDevice);
                    }
                    break;
                default:
                    UpdateLog.logDebug(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - sendRemoteUpdateMessageIfNotSent - " + updateDevice.getName() + " already sent message");
                    continue;
            }

            UpdateLog.logVerbose(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - " + sentState + " updateCode: " + updateCode);

            if (updateCode == 0) {
                updateDevice.setUpdateState(UpdateState.FAILURE);
                updateDevice.setDownloadPercent(-670);
                aSentStates.put(updateDevice.getAddress(), MultiUpdateSentState.UPDATE_FAILED);
                continue;
            }

            if (updateCode == 3) {
                updateDevice.setUpdateState(UpdateState.FAILURE);
                updateDevice.setDownloadPercent(-669);
                aSentStates.put(updateDevice.getAddress(), MultiUpdateSentState.UPDATE_FAILED);
                continue;
            }

            // Result 1 and the other results differ only in the log; both move to the SENT stage.
            if (updateCode == 1) {
                UpdateLog.logDebug(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - " + updateDevice.getName() + " - " + updateCode + " UPDATE_REQUEST_RESULT_REBOOT Switching State to: CLEANUP_STATE, from: SEND_UPDATE_MESSAGE_STATE");
            } else {
                UpdateLog.logDebug(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - " + updateDevice.getName() + " - " + updateCode + " UPDATE_REQUEST_RESULT_DOWNLOAD Switching State to: PROGRESS_UPDATE_STATE, from: SEND_UPDATE_MESSAGE_STATE");
            }
            aStartTimes.put(updateDevice.getAddress(), System.currentTimeMillis());
            switch (sentState) {
                case NOT_SENT_FINAL_UPDATE:
                    updateDevice.setUpdateState(UpdateState.RECOVERY_CREATED);
                    aSentStates.put(updateDevice.getAddress(), MultiUpdateSentState.SENT_FINAL_UPDATE);
                    break;
                case NOT_SENT_RECOVERY_UPDATE:
                    aSentStates.put(updateDevice.getAddress(), MultiUpdateSentState.SENT_RECOVERY_UPDATE);
                    break;
                case NOT_SENT_MCU_UPDATE:
                    aSentStates.put(updateDevice.getAddress(), MultiUpdateSentState.SENT_MCU_UPDATE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Polls every device, finished ones included, and restarts the timeout of each one that showed
     * a change.
     */
    private void checkAllRemoteProgressUpdate(List<UpdateDevice> aUpdateList, Map<String, Long> aStartTimes) {
        for (UpdateDevice updateDevice : aUpdateList) {
            boolean progressUpdated = checkRemoteProgressUpdate(updateDevice);
            UpdateLog.logDebug(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - checkAllRemoteProgressUpdate - " + updateDevice.getName() + ", progressUpdated: " + progressUpdated);
            if (progressUpdated) {
                aStartTimes.put(updateDevice.getAddress(), System.currentTimeMillis());
            }
        }
    }

    /**
     * Fails any device whose stage has not changed or shown progress for more than 360000 ms, six
     * minutes: -668 while in a recovery stage, -667 in a final or MCU stage. UPDATE_COMPLETE and
     * UPDATE_FAILED map to no type and never time out.
     */
    private void checkAllDeviceTimeout(List<UpdateDevice> aUpdateList, Map<String, MultiUpdateSentState> aSentStates, Map<String, Long> aStartTimes) {
        long currentTime = System.currentTimeMillis();
        for (UpdateDevice updateDevice : aUpdateList) {
            long startTime = aStartTimes.get(updateDevice.getAddress()).longValue();
            MultiUpdateSentState sentState = aSentStates.get(updateDevice.getAddress());
            UpdateType updateType = UpdateType.NORMAL_UPDATE;
            switch (sentState) {
                case NOT_SENT_FINAL_UPDATE:
                case NOT_SENT_MCU_UPDATE:
                case SENT_FINAL_UPDATE:
                case SENT_MCU_UPDATE:
                    updateType = UpdateType.NORMAL_UPDATE;
                    break;
                case NOT_SENT_RECOVERY_UPDATE:
                case SENT_RECOVERY_UPDATE:
                    updateType = UpdateType.SYS0_UPDATE;
                    break;
                case UPDATE_FAILED:
                case UPDATE_COMPLETE:
                    updateType = null;
                    break;
                default:
                    break;
            }
            long difference = currentTime - startTime;
            UpdateLog.logDebug(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - checkAllDeviceTimeout - " + updateDevice.getName() + ", difference: " + difference + ", updateTypeEnum: " + updateType);
            if (updateType == UpdateType.SYS0_UPDATE && difference > 360000L) {
                UpdateLog.logDebug(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - checkAllDeviceTimeout - " + updateDevice.getName() + " - SYS0_UPDATE FAILED!");
                updateDevice.setUpdateState(UpdateState.FAILURE);
                updateDevice.setDownloadPercent(-668);
                aSentStates.put(updateDevice.getAddress(), MultiUpdateSentState.UPDATE_FAILED);
                continue;
            }
            if (updateType == UpdateType.NORMAL_UPDATE && difference > 360000L) {
                UpdateLog.logDebug(logTag, logPrefix + "MultiRemoteDeviceUpdaterThread - checkAllDeviceTimeout - " + updateDevice.getName() + " - NORMAL_UPDATE FAILED!");
                updateDevice.setUpdateState(UpdateState.FAILURE);
                updateDevice.setDownloadPercent(-667);
                aSentStates.put(updateDevice.getAddress(), MultiUpdateSentState.UPDATE_FAILED);
            }
        }
    }

    /**
     * Sends one remote request and returns the controller's result code, or 0 when nothing was
     * sent, which is the case for an MCU request on a CAPRICA5 device. Recovery and MCU requests
     * set the device state before sending; the final request leaves it alone.
     */
    private int requestRemoteUpdate(UpdateType aUpdateType, UpdateDevice aDevice) {
        switch (aUpdateType) {
            case SYS0_UPDATE: {
                if (aDevice.getCurrentDeviceModel() == DeviceModel.CAPRICA5) {
                    String uri = getRecoveryCaprica5Url();
                    UpdateLog.logVerbose(logTag, logPrefix + " " + aUpdateType + " requestRemoteRecoveryUpdate - uri: " + uri + ", mCaprica5Sys0PlayFiVersion: " + mCaprica5Sys0PlayFiVersion);
                    aDevice.setUpdateState(UpdateState.CREATING_RECOVERY);
                    return requestRemoteRecoveryUpdate(aDevice.getDeviceGroup(), getRecoveryCaprica5Url(), "" + mCaprica5Sys0PlayFiVersion);
                }
                String uri = getRecoveryPlaycastUrl();
                UpdateLog.logVerbose(logTag, logPrefix + " " + aUpdateType + " requestRemoteRecoveryUpdate - uri: " + uri + ", mSys0PlayFiVersion: " + mSys0PlayFiVersion);
                aDevice.setUpdateState(UpdateState.CREATING_RECOVERY);
                return requestRemoteRecoveryUpdate(aDevice.getDeviceGroup(), getRecoveryPlaycastUrl(), "" + mSys0PlayFiVersion);
            }
            case NORMAL_UPDATE: {
                if (aDevice.getCurrentDeviceModel() == DeviceModel.CAPRICA5) {
                    String uri = getNormalSystem5Url();
                    String castUri = getNormalGc4a5Url();
                    UpdateLog.logVerbose(logTag, logPrefix + " " + aUpdateType + " requestRemoteFinalUpdate - uri: " + uri + ", mCaprica5CurrentPlayFiVersion: " + mCaprica5CurrentPlayFiVersion + ", castUri: " + castUri);
                    return requestRemoteCaprica5FinalUpdate(aDevice.getDeviceGroup(), uri, castUri, "" + mCaprica5CurrentPlayFiVersion);
                }
                String uri = getNormalPlaycastUrl();
                UpdateLog.logVerbose(logTag, logPrefix + " " + aUpdateType + " requestRemoteFinalUpdate - uri: " + uri + ", mCurrentPlayFiVersion: " + mCurrentPlayFiVersion);
                return requestRemoteFinalUpdate(aDevice.getDeviceGroup(), uri, "" + mCurrentPlayFiVersion);
            }
            case MCU_UPDATE: {
                if (aDevice.getCurrentDeviceModel() == DeviceModel.CAPRICA5) {
                    break;
                }
                String productId = getConvertedProductId(aDevice.getDeviceGroup().getFirstDisplayName());
                String uri = getMcuUpdateUrl(productId);
                Pair<Integer, Integer> status = mMcuVersions.get(productId);
                // The version string is the asset pair joined by a dot, so (2, 5) gives 2.5.
                String version = status.first + "." + status.second;
                UpdateLog.logVerbose(logTag, logPrefix + " " + aUpdateType + " requestRemoteRecoveryUpdate - uri: " + uri + ", convertedProductId: " + productId + ", productVersion: " + version);
                aDevice.setUpdateState(UpdateState.MCU_UPDATE);
                return requestRemoteMcuUpdate(aDevice.getDeviceGroup(), getMcuUpdateUrl(productId), version);
            }
            default:
                break;
        }
        return 0;
    }

    /**
     * True while any of the three thread fields holds a thread whose loop flag is still 1;
     * pairForUpdate uses it to stop waiting once an update is stopped.
     */
    private boolean isDeviceUpdaterThreadRunning2() {
        boolean isRunning = false;
        if (mDeviceUpdaterThread != null && mDeviceUpdaterThread.mKeepRunning == 1) {
            isRunning = true;
        } else if (mDeviceUpdaterThread2 != null && mDeviceUpdaterThread2.mKeepRunning == 1) {
            isRunning = true;
        } else if (mMultiRemoteUpdaterThread != null && mMultiRemoteUpdaterThread.mKeepRunning == 1) {
            isRunning = true;
        }
        return isRunning;
    }

}
