/*
 * Turns the playback check error stored in DropboxMainMenuFragment.errorCode into a localized long
 * toast and closes the progress dialog. It runs on the handler's thread when PlayFolderTask posts
 * a message after a failed check.
 */
package com.solrovia.playfi.dropbox.ui;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.philips.playfi.R;

class ErrorToastHandler extends Handler {
	/**
	 * Strong reference to the fragment that owns the errorCode this handler reads.
	 */
	final DropboxMainMenuFragment fragment;
	
	ErrorToastHandler(DropboxMainMenuFragment parent) {
		this.fragment = parent;
	}
	
    @Override
    public void handleMessage(Message msg) {
        int resid;
        // Switching on a null enum throws NullPointerException, so errorCode must be set before
        // any message arrives.
        switch (fragment.errorCode) {
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                resid = R.string.File_Format_Error_Too_Short;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                resid = R.string.File_Format_Error_Sample_Rate;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                resid = R.string.File_Format_Error_Bit_Depth;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                resid = R.string.File_Format_Error_Channels;
                break;
            case UNKNOWN_FILE_FORMAT:
                resid = R.string.File_Format_Error_Unknown;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                resid = R.string.File_Format_Error_Unsupported;
                break;
            // Any other code, such as INVALID_METADATA after a Dropbox exception, shows the
            // server-unavailable text.
            default:
                resid = R.string.Server_Temporarily_Unavailable;
                break;
        }
        
        // Dismiss dialog
        fragment.dismissHandler.sendEmptyMessage(0);
        
        Toast toast = Toast.makeText(fragment.getActivity(), resid, Toast.LENGTH_LONG);
        // Places the toast at the top center, offset 120 pixels downward.
        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 120);
        toast.show();
    }
}
