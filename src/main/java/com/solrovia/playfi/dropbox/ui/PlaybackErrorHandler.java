/*
 * Does its work on the thread of the looper this Handler was created on. The message itself is
 * ignored: the fragment's errorCode at handling time picks the text.
 */
package com.solrovia.playfi.dropbox.ui;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.philips.playfi.R;

import java.lang.ref.WeakReference;

/**
 * Shows the text for the file check error that PlayTrackTask stored in the fragment's errorCode,
 * after dismissing the progress dialog. Holds the fragment weakly; messages for a discarded
 * fragment are dropped.
 */
class PlaybackErrorHandler extends Handler {
	private final WeakReference<DropboxBrowseFragment> fragmentRef;

	PlaybackErrorHandler(DropboxBrowseFragment parent) {
		fragmentRef = new WeakReference<DropboxBrowseFragment>(parent);
	}

	@Override
	public void handleMessage(Message msg) {
		DropboxBrowseFragment fragment = fragmentRef.get();
		// Stops when the fragment was collected or is detached, as the toast needs the activity as
		// its context.
		if (fragment == null || fragment.getActivity() == null) {
			return;
		}
		int resid;
		switch (fragment.errorCode) {
			// Both size checks share the "too short" text.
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
			// Any code not listed falls back to the generic server text.
			default:
				resid = R.string.Server_Temporarily_Unavailable;
				break;
		}
		// Queued before the toast; the dialog closes when progressHandler handles message 0.
		fragment.progressHandler.sendEmptyMessage(0);
		Toast toast = Toast.makeText(fragment.getActivity(), resid, Toast.LENGTH_LONG);
		// Horizontally centred, offset 120 pixels down from the top edge.
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 120);
		toast.show();
	}
}
