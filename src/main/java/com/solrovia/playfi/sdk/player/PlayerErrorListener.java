/*
 * Handles media engine errors for one zone while holding the player's timerLock. Prefetch failures
 * are swallowed. Any other code is recorded in the zone state, mapped to a MediaErrorCode and a
 * readable message, and then either schedules a delayed restart or goes to the zone's playback
 * listeners. The restart path applies only to active, non-HLS zones with one of the three VTUNER_
 * source types while Wi-Fi is connected; it stops the zone and hands off to RetryPlaybackTask on a
 * new thread. The result is true for prefetch errors and whenever the zone has playback listeners,
 * unless a restart was scheduled.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Holds the player whose zoneStates and timerLock each error reads and writes; PreparedListener
 * locks the same timerLock on the same kind of player reference.
 */
class PlayerErrorListener implements MediaRecorderGst.OnErrorListener {

    /** The PlayFi player interacting with this listener. */
    final PlayerSingleton player;

    /**
     * Constructs a new instance with the provided PlayFi player.
     *
     * @param player PlayFi player interacting with this listener.
     */
    PlayerErrorListener(PlayerSingleton player) {
        this.player = player;
    }

    @Override
    public boolean onError2(int zone, MediaRecorderGst mp, int what, int extra, String errorMessage) {
        // Holding timerLock serialises this handler with PreparedListener.onPrepared2 and any
        // other holder of that lock, so a zone's state is not changed halfway through handling.
        synchronized (player.timerLock) {
            SdkLogger.info("sdk.singleton", "########## onError called.. zoneID : "  + zone + ", what : " + what + ", errorMessage : " + errorMessage);

            // Prefetch failures return at once, before lastErrorCode is written, the raw dispatch
            // goes out or any listener is told.
            if (what == MediaErrorCode.MEDIA_ERROR_PREFETCH_PLAYBACK_FAIL.getCode()) {
                // for prefetch related failures do not notify user/app/ipc client
                SdkLogger.info("sdk.singleton", "############ Ignoring prefetch errors");
                return true;
            }

            // Dispatches a fixed one-element raw message to the zone before the code is
            // classified, so it goes out for every non-prefetch error, including errors that are
            // later retried.
            PlayFiController.getInstance().dispatchRaw(zone, new Object[]{3917391});

            SdkLogger.warning("sdk.singleton", "PlayFiPlayerSingleton - mMediaRecorderGstThread::onError() - an error occurred!  About to call mMediaRecorderGstThread.release()...");
            // Stores the raw code, not the mapped enum, so an unlisted code such as 9999 stays
            // 9999 here while errorCode becomes MEDIA_ERROR_UNKNOWN.
            player.zoneStates[zone].lastErrorCode = what;

            // Each branch below sets both values; codes outside the listed set reach the final
            // else, which reports MEDIA_ERROR_UNKNOWN with the raw code in the message.
            String userReadableErrorString = "";
            MediaErrorCode errorCode = MediaErrorCode.MEDIA_ERROR_UNKNOWN;

            // Compares what against each enum's getCode in turn, and the first match wins.
            if (what == MediaErrorCode.MEDIA_ERROR_UNKNOWN.getCode()) {
                SdkLogger.warning("sdk.singleton", "PlayFiPlayerSingleton - Media Error: Unknown");
                userReadableErrorString = "Media Error: Unknown";
                errorCode = MediaErrorCode.MEDIA_ERROR_UNKNOWN;
            } else if (what == MediaErrorCode.MEDIA_ERROR_COULD_NOT_RESOLVE_HOSTNAME.getCode()) {
                SdkLogger.warning("sdk.singleton", "PlayFiPlayerSingleton - Media Error: Could not resolve hostname");
                userReadableErrorString = "Media Error: Could not resolve hostname";
                errorCode = MediaErrorCode.MEDIA_ERROR_COULD_NOT_RESOLVE_HOSTNAME;
            } else if (what == MediaErrorCode.MEDIA_ERROR_OUTPUT_FILE_OR_HOST_ERROR.getCode()) {
                SdkLogger.warning("sdk.singleton", "PlayFiPlayerSingleton - Media Error: Could not open file for writing/connection refused");
                userReadableErrorString = "Media Error: Could not open file for writing/connection refused";
                errorCode = MediaErrorCode.MEDIA_ERROR_OUTPUT_FILE_OR_HOST_ERROR;
            } else if (what == MediaErrorCode.MEDIA_ERROR_FILE_NOT_SUPPORTED.getCode()) {
                SdkLogger.warning("sdk.singleton", "PlayFiPlayerSingleton - Media Error: File Not Supported");
                userReadableErrorString = "Media Error: File Not Supported";
                errorCode = MediaErrorCode.MEDIA_ERROR_FILE_NOT_SUPPORTED;
            } else if (what == MediaErrorCode.MEDIA_ERROR_CONNECTION_RESET_BY_PEER.getCode()) {
                SdkLogger.warning("sdk.singleton", "PlayFiPlayerSingleton - Media Error: Connection reset by peer");
                userReadableErrorString = "Media Error: Connection reset by peer";
                errorCode = MediaErrorCode.MEDIA_ERROR_CONNECTION_RESET_BY_PEER;
            } else if (what == MediaErrorCode.MEDIA_ERROR_FORBIDDEN.getCode()) {
                SdkLogger.warning("sdk.singleton", "PlayFiPlayerSingleton - Media Error: Forbidden");
                userReadableErrorString = "Media Error: Forbidden";
                errorCode = MediaErrorCode.MEDIA_ERROR_FORBIDDEN;
            } else if (what == MediaErrorCode.MEDIA_ERROR_STREAM_CONTAINS_NO_DATA.getCode()) {
                SdkLogger.warning("sdk.singleton", "PlayFiPlayerSingleton - Media Error: Stream Contains No Data");
                userReadableErrorString = "Media Error: Stream Contains No Data";
                errorCode = MediaErrorCode.MEDIA_ERROR_STREAM_CONTAINS_NO_DATA;
            } else if (what == MediaErrorCode.MEDIA_ERROR_OUTPUT_HOST_NOT_SPECIFIED.getCode()) {
                SdkLogger.warning("sdk.singleton", "PlayFiPlayerSingleton - Media Error: Output Host Not Specified");
                userReadableErrorString = "Media Error: Host Not Specified";
                errorCode = MediaErrorCode.MEDIA_ERROR_OUTPUT_HOST_NOT_SPECIFIED;
            } else if (what == MediaErrorCode.MEDIA_ERROR_NO_ROUTE_TO_HOST.getCode()){
                SdkLogger.warning("sdk.singleton", "PlayFiPlayerSingleton - Media Error: No Route To Host");
                userReadableErrorString = "Media Error: No Route To Host";
                errorCode = MediaErrorCode.MEDIA_ERROR_NO_ROUTE_TO_HOST;
            } else if (what == MediaErrorCode.MEDIA_ERROR_INPUT_IS_ENCRYPTED.getCode()) {
                SdkLogger.warning("sdk.singleton", "PlayFiPlayerSingleton - Media Error: Input Is Encrypted");
                userReadableErrorString = "Media Error: Input Is Encrypted";
                errorCode = MediaErrorCode.MEDIA_ERROR_INPUT_IS_ENCRYPTED;
            } else {
                // For example, an unlisted what of 42 logs and yields the message "Some Unknown
                // Error occurred ... error code == 42".
                SdkLogger.warning("sdk.singleton", "PlayFiPlayerSingleton - Some Unknown Error occurred... error code == " + what);
                userReadableErrorString = "Some Unknown Error occurred ... error code == " + what;
                player.zoneStates[zone].lastErrorCode = what;
                errorCode = MediaErrorCode.MEDIA_ERROR_UNKNOWN;
            }

            SdkLogger.info("sdk.singleton", "########## onError called.. user readable errorMessage : "  + userReadableErrorString);

            // The restart path needs all of the following: the zone is active, its input is not
            // HLS, and its source is VTUNER_AUTOMATED_TEST, VTUNER_PODCAST or VTUNER_RADIO; every
            // other case goes to the listener branch below.
            if (player.zoneStates[zone].isActive && (player.zoneStates[zone].inputFormat != InputFormat.INPUT_FORMAT_HLS)
                    && ( (player.zoneStates[zone].sourceType == MediaSourceType.VTUNER_AUTOMATED_TEST)
                    || (player.zoneStates[zone].sourceType == MediaSourceType.VTUNER_PODCAST)
                    || (player.zoneStates[zone].sourceType == MediaSourceType.VTUNER_RADIO)  )) {

                // With Wi-Fi up, the error is not passed to listeners; the zone is marked inactive
                // and stopped, and the method then returns false.
                if (PlayFiController.getInstance().isWifiConnected()) {
                    // Stop the zone, then start the same track again after a delay.
                    player.zoneStates[zone].isActive = false;

                    // The stop runs under timerLock before the retry thread exists, so the retry
                    // cannot begin before stopPlayback returns.
                    player.stopPlayback(false, PlayFiController.getInstance().getZoneForIndex(zone));

                    //Start delay timer for the retries.
                    RetryPlaybackTask tempRunnable = new RetryPlaybackTask(this, zone);
                    // A separate thread holds the 5-second wait, so this callback returns without
                    // blocking; RetryPlaybackTask then restarts the zone's current track if the
                    // zone is still paired.
                    Thread myThread = new Thread(tempRunnable);
                    myThread.start();
                } // end if (PlayFiController.getInstance().isWifiConnected())

                else if (player.zoneStates[zone].playbackListeners.size() > 0) {
                    // Without Wi-Fi no restart is scheduled, so listeners get the mapped code and
                    // the error is reported as handled.
                    player.notifyPlaybackListeners(errorCode, zone);
                    SdkLogger.info("sdk.singleton", "PlayFiPlayerSingleton - onError() - end of synchronized mOnPreparedOnErrorLock 1");
                    return true;
                }

            } else if (player.zoneStates[zone].playbackListeners.size() > 0) {
                // MEDIA_ERROR_NO_ROUTE_TO_HOST is kept from listeners here but still returns true,
                // while the restart-eligible path without Wi-Fi does pass that code on.
                if (what != MediaErrorCode.MEDIA_ERROR_NO_ROUTE_TO_HOST.getCode()) {
                    player.notifyPlaybackListeners(errorCode, zone);
                }
                SdkLogger.info("sdk.singleton", "PlayFiPlayerSingleton - onError() - end of synchronized mOnPreparedOnErrorLock 2");
                return true;
            }

            SdkLogger.info("sdk.singleton", "PlayFiPlayerSingleton - onError() - end of synchronized mOnPreparedOnErrorLock 3");
            // Reached after a restart is scheduled, or when the zone has no playback listeners.
            return false;

        }
    }
}
