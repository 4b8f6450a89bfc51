/*
 * Maps a FileCheckError to a string resource and shows it as a long toast. Each listed case picks
 * one message, and any other value falls to a generic message.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.content.Context;
import android.widget.Toast;

import com.solrovia.playfi.sdk.player.FileCheckError;

class FileErrorToast {

    static void showFileFormatError(Context context, FileCheckError fileCheckError) {
        int stringid;
        switch (fileCheckError) {
            // A too-small file size and a too-short duration share the same too-short message.
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                stringid = com.philips.playfi.R.string.File_Format_Error_Too_Short;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                stringid = com.philips.playfi.R.string.File_Format_Error_Sample_Rate;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                stringid = com.philips.playfi.R.string.File_Format_Error_Bit_Depth;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                stringid = com.philips.playfi.R.string.File_Format_Error_Channels;
                break;
            case UNKNOWN_FILE_FORMAT:
                stringid = com.philips.playfi.R.string.File_Format_Error_Unknown;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                stringid = com.philips.playfi.R.string.File_Format_Error_Unsupported;
                break;
            // A busy player is reported with the please-wait text rather than a format message.
            case PLAYER_IS_BUSY:
                stringid = com.philips.playfi.R.string.Please_Wait;
                break;
            // Any value not listed above gets the generic message. A null argument throws
            // NullPointerException at the switch.
            default:
                stringid = com.philips.playfi.R.string.File_Format_Error_Generic;
                break;
        }
        Toast.makeText(context, stringid, Toast.LENGTH_LONG).show();
    }
}
