/*
 * Chooses the stream URL to test next, expands a playlist through the controller when needed, and
 * starts it in the given zone via PlayerManager. controller.streamUrls is shared state consumed
 * from the front. A successful start reposts controller.advanceRunnable after 500 ms. A failed
 * start or a URL the detector rejects is logged and passed to advanceAfterFailure2.
 */
package com.solrovia.playfi.sdk.vtuner;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;

class TrackVerifyTask implements Runnable {

    final ZoneId zoneId;
    final VtunerController controller;
    final String videoUrl;

    TrackVerifyTask(VtunerController controller, String videoUrl, ZoneId zoneId2) {
        this.controller = controller;
        this.videoUrl = videoUrl;
        this.zoneId = zoneId2;
    }


    public void run() {
        String newVideoUrl = videoUrl;
        boolean urlFailed = false;

        // With more than one URL queued, the front URL is played as is, with no playlist
        // detection.
        if (controller.getStreamUrlCount() > 1) {
            newVideoUrl = controller.streamUrls.remove(0);

        } else {
            // With exactly one queued URL, that URL replaces the constructor's one before
            // detection; with none, the constructor's URL is checked.
            if (controller.getStreamUrlCount() == 1) {
                newVideoUrl = controller.streamUrls.remove(0);
            }

            // A positive type is handed to the playlist parser and -1 marks the URL as failed; any
            // other value plays the URL unchanged.
            int type = controller.detectPlaylistType(newVideoUrl);
            if (type > 0) {
                controller.parsePlaylistByType(newVideoUrl, type);
                // If the list is non-empty after parsing, the playlist URL goes to the back and
                // the front entry is played. For example, [a,b] becomes [a,b,P], a is started, and
                // [b,P] is left queued.
                if (controller.getStreamUrlCount() != 0) {
                    controller.streamUrls.add(newVideoUrl);
                    newVideoUrl = controller.streamUrls.remove(0);
                }

            } else if (type == -1) {
                urlFailed = true;
            }
        }


        if (!urlFailed) {
            FileCheckError err =
                    PlayerManager.getInstance().startStream(newVideoUrl, "Automated Testing", "vTuner",
                            null, null, MediaSourceType.VTUNER_AUTOMATED_TEST, zoneId);
            if (FileCheckError.NO_ERROR == err) {
                // Removing first keeps at most one advanceRunnable pending, even after repeated
                // successful starts.
                controller.handler.removeCallbacks(controller.advanceRunnable);
                controller.handler.postDelayed(controller.advanceRunnable, 500);
            } else {
                String error;
                // Maps the error to a label that is used only in the log line below; any value not
                // listed becomes the generic label.
                switch (err) {
                    case FILE_SIZE_TOO_SMALL:
                    case AUDIO_DURATION_TOO_SHORT:
                        error = "File_Format_Error_Too_Short";
                        break;

                    case SAMPLE_RATE_NOT_SUPPORTED:
                        error = "File_Format_Error_Sample_Rate";
                        break;

                    case BIT_DEPTH_NOT_SUPPORTED:
                        error = "File_Format_Error_Bit_Depth";
                        break;

                    case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                        error = "File_Format_Error_Channels";
                        break;

                    case UNKNOWN_FILE_FORMAT:
                        error = "File_Format_Error_Unknown";
                        break;

                    case UNSUPPORTED_FILE_FORMAT:
                        error = "File_Format_Error_Unsupported";
                        break;

                    default:
                        error = "File_Format_Error_Generic";
                        break;
                }

                VTunerLog.info("temp", "VTUNER track error " + error);
                // A failed start takes the same failure path as a rejected URL, with -1 and the
                // zone.
                controller.advanceAfterFailure2(-1, zoneId);
            }

        } else {
            // A URL the detector marked with -1 never reaches startStream.
            controller.advanceAfterFailure2(-1, zoneId);
        }
    }
}
