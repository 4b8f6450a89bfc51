package com.solrovia.playfi.sling.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.support.TransferPlaybackFactory;

import java.util.List;

/**
 * Helper class that builds AlertDialogs associated with Sling.
 */
public class SlingDialogHelper {

    /**
     * Interface definition for a callback to be invoked when various states in the transfer dialog process are reached.
     */
    public interface TransferCallback {
        /**
         * Called when the transfer is ready.
         */
        void onTransferReady(ZoneId zone, SlingData slingData);

        /**
         * Called when the transfer is failed.
         */
        void onTransferFailed();

        /**
         * Called when the transfer is unsupported.
         */
        void onTransferUnsupported();

        /**
         * Called when the transfer is unavailable.
         */
        void onTransferUnavailable();

        /**
         * Called when local media is selected
         */
        void onLocalMediaSelected();
    }

    /**
     * Show the transfer dialog
     *
     * @param activity activity which will show the dialog.
     * @param zone destination zone that music will be pushed to.
     */
    public static void showTransferDialog(final Activity activity, final ZoneId zone, final TransferCallback callback) {
        final PlayerManager playerManager = PlayerManager.getInstance();
        // grab the current audio source
        final MediaSourceType audioSourceEnum = playerManager.getSourceKind(zone);

        // Local media skips the transfer check entirely and goes straight to onLocalMediaSelected.
        if (audioSourceEnum == MediaSourceType.LOCAL_MEDIA) {
            callback.onLocalMediaSelected();
        } else if (audioSourceEnum == MediaSourceType.NO_MUSIC_SOURCE) {
            // With no source known, availability is checked on a background thread, so the
            // callback arrives after this method returns.
            SlingDialogHelper.startTransferThread(activity, zone, playerManager, callback);
        } else if (audioSourceEnum != null) {
            // Runs on the caller's thread, so the callback fires before this method returns.
            SlingDialogHelper.dispatchTransferCallback(audioSourceEnum, zone, playerManager, callback);
        } else {
            // A null source ends the flow here with no callback.
            Logger.error("SlingDialogHelper", "buildTransferDialog - audioContentSourceEnum was NULL!");
        }
    }

    /**
     * Builds a dialog to show when transfer unsupported for this source type.
     */
    public static androidx.appcompat.app.AlertDialog createTransferUnsupportedDialog(final Activity activity, final DialogInterface.OnClickListener okListener) {
        // Every builder here makes the same calls in the same order: title, message, its own
        // Search key filter, a(false), then buttons. Only the texts, filter class and listeners
        // differ.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.Sling_Transfer_Unsupported);
        builder.setMessage(R.string.Sling_Transfer_Primary_Not_Supported);
        builder.setOnKeyListener(new TransferUnsupportedKeyFilter());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, okListener);

        return builder.create();
    }

    /**
     * Builds a dialog to show when transfer failed.
     */
    public static androidx.appcompat.app.AlertDialog createTransferFailedDialog(final Activity activity, final DialogInterface.OnClickListener okListener) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.Sling_Transfer_Failed);
        builder.setMessage(R.string.Sling_Transfer_Failed_Message);
        builder.setOnKeyListener(new TransferFailedMessageKeyFilter());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, okListener);
        return builder.create();
    }

    /**
     * Builds a dialog to show when transfer failed, without a listener on its button.
     * @param activity activity to be passed to the dialog builder's constructor.
     */
    public static androidx.appcompat.app.AlertDialog createTransferFailedNoListenerDialog(final Activity activity) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.Sling_Transfer_Failed);
        builder.setMessage(R.string.Sling_Transfer_Failed_Message);
        builder.setOnKeyListener(new TransferFailedKeyFilter());
        builder.setCancelable(false);
        // The OK button gets no listener, unlike in createTransferFailedDialog. Apart from the
        // filter class, that is the only difference.
        builder.setPositiveButton(R.string.OK, null);
        return builder.create();
    }

    public static androidx.appcompat.app.AlertDialog createTransferPlaybackDialog(final Activity activity, final ZoneId zone, final TransferCallback callback) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.Sling_Transfer_Playback);
        builder.setMessage(R.string.Sling_Transfer_Playback_Message);
        builder.setOnKeyListener(new TransferPlaybackKeyFilter());
        builder.setCancelable(false);
        // Cancel only hides the blur view. The Sling_Transfer button reruns showTransferDialog
        // with the same zone and callback.
        builder.setNegativeButton(R.string.Cancel, new CancelTransferClickListener(activity));
        builder.setPositiveButton(R.string.Sling_Transfer, new ConfirmTransferClickListener(activity, zone, callback));
        return builder.create();
    }

    /**
     * Create an AlertDialog intended to show when transfer is unavailable on the mobile device.
     *
     * @param activity activity to be passed to the dialog builder's constructor.
     */
    public static androidx.appcompat.app.AlertDialog createTransferUnavailableMobileDialog(final Activity activity) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.Sling_Transfer_Unavailable);
        builder.setMessage(R.string.Sling_Transfer_Unavailable_Mobile_Device);
        builder.setOnKeyListener(new TransferUnavailableMobileKeyFilter());
        builder.setCancelable(false);
        // In this variant the OK button has no listener.
        builder.setPositiveButton(R.string.OK, null);
        return builder.create();
    }

    /**
     * Create an AlertDialog intended to show when the content source is not yet supported for transfer.
     *
     * @param activity activity to be passed to the dialog builder's constructor.
     */
    public static androidx.appcompat.app.AlertDialog createTransferNotYetSupportedDialog(final Activity activity, final DialogInterface.OnClickListener okListener) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.Sling_Transfer_Not_Yet_Supported);
        builder.setMessage(R.string.Sling_Transfer_Supported_Soon);
        builder.setOnKeyListener(new TransferNotYetSupportedKeyFilter());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, okListener);
        return builder.create();
    }

    /**
     * Create an AlertDialog intended to show when local storage content does not support transfer.
     *
     * @param activity activity to be passed to the dialog builder's constructor.
     */
    public static androidx.appcompat.app.AlertDialog createLocalStorageDialog(final Activity activity, final DialogInterface.OnClickListener okListener) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        // Shares its title with the unsupported-transfer dialog, so only the message tells the two
        // apart.
        builder.setTitle(R.string.Sling_Transfer_Unsupported);
        builder.setMessage(R.string.Sling_Transfer_Local_Storage);
        builder.setOnKeyListener(new LocalStorageKeyFilter());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, okListener);
        return builder.create();
    }

    /**
     * Create an AlertDialog intended to show when transfer is unavailable for a direct device.
     *
     * @param activity activity to be passed to the dialog builder's constructor.
     */
    public static androidx.appcompat.app.AlertDialog createTransferUnavailableDirectDialog(final Activity activity) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.Sling_Transfer_Unavailable);
        builder.setMessage(R.string.Sling_Transfer_Unavailable_Direct_Device);
        builder.setOnKeyListener(new TransferUnavailableDirectKeyFilter());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, null);
        return builder.create();
    }

    /**
     * Decide whether or not the transfer is supported and which TransferCallback method to call based on the result.
     *
     * @param audioSourceEnum the MediaSourceType of the source.
     * @param zone the ZoneId of the currently selected zone.
     * @param playerManager the PlayerManager to extract information about the zone and device.
     * @param callback TransferCallback which handles the various different states of the transfer dialog process.
     */
    static void dispatchTransferCallback(final MediaSourceType audioSourceEnum, final ZoneId zone, final PlayerManager playerManager,
                                         final TransferCallback callback) {

        // A null adapter ends the method without calling any callback.
        final TransferPlaybackFactory adapter = SlingViewHelper.createMediaAdapter(audioSourceEnum);

        if (adapter != null) {
            // When this is false, the result is always onTransferFailed, whatever the devices are.
            final boolean supportsSling = adapter.isSupported(audioSourceEnum);

            final DeviceGroup devGroup = PlayFiController.getInstance().getZoneDevice(zone);
            boolean transferAvailable = false;

            // Find a device of the group that can take over the transfer.
            String zoneDeviceName = null;
            // transferAvailable can become true only inside this block, so a true value implies a
            // non-null devGroup.
            if (devGroup != null && supportsSling) {
                // A stereo pair is tried name by name, and the first name whose label parses to 3
                // or more wins. For example, labels "2" and "5" select the second name.
                // supportsTransfer is given the whole group, so it answers the same on each round.
                if (devGroup.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && devGroup.getDeviceNames().size() == 2) {
                    for (final String deviceName : devGroup.getDeviceNames()) {
                        zoneDeviceName = deviceName;
                        // A label below 3 rules the name out even when supportsTransfer passes.
                        int maxVolume = AppSession.parseIntOrDefault(devGroup.getLabelByName(zoneDeviceName));
                        if (playerManager.canPlaySource(devGroup, audioSourceEnum, zone) && maxVolume >= 3) {
                            transferAvailable = true;
                            break;
                        }
                    }
                } else {
                    // Any other group type, or a pair without exactly two names, is judged as a
                    // whole under its group id.
                    zoneDeviceName = devGroup.getGroupId();
                    int maxVolume = AppSession.parseIntOrDefault(devGroup.getLabelByName(zoneDeviceName));

                    if (playerManager.canPlaySource(devGroup, audioSourceEnum, zone) && maxVolume >= 3) {
                        transferAvailable = true;
                    }
                }
            }

            // A Sling-capable source with no qualifying device is reported as unsupported, not
            // failed. This includes a zone with no device group.
            if (!transferAvailable && supportsSling) {
                callback.onTransferUnsupported();
            } else if (supportsSling && devGroup != null) {
                // The chosen device name goes out as the slingCookie, together with the names of
                // the other zones.
                List<String> unduplicatedZoneNames = SlingViewHelper.getOtherZoneNames(zone, devGroup);
                final SlingData slingData = adapter.createTransfer(zone, audioSourceEnum, zoneDeviceName, unduplicatedZoneNames);
                // A null SlingData from the adapter counts as a failed transfer.
                if (slingData != null) {
                    callback.onTransferReady(zone, slingData);
                } else {
                    callback.onTransferFailed();
                }
            } else {
                // Reached only when the source itself does not support Sling.
                callback.onTransferFailed();
            }
        }
    }

    /**
     * Starts a new Thread that will determine if transfer is available and call the appropriate TransferCallback method.
     *
     * @param activity activity used to report back on the UI thread.
     * @param zone zone that will be used.
     * @param callback callback that will be implemented based on if transfer is available or not.
     */
    private static void startTransferThread(final Activity activity, final ZoneId zone, final PlayerManager playerManager, final TransferCallback callback) {
        // A new thread is started for each call. The task reports back only through callback.
        Thread t = new Thread(new TransferCheckTask(playerManager, zone, activity, callback));
        t.start();
    }
}
