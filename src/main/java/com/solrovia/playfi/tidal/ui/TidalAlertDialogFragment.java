package com.solrovia.playfi.tidal.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;

/**
 * Error dialog. Its text, buttons and follow-up action come from the fragment arguments.
 */
public class TidalAlertDialogFragment extends DialogFragment {

	private String title;
	private String message;
	private String positiveButtonText;
	private String negativeButtonText;

	ErrorAction errorType;
	AlertDialog dialog;
	LocalBroadcastManager localBroadcastManager;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Obtained on attach, before the dialog can exist, so button listeners can use it.
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
	}

	/**
	 * Picks which broadcast the positive button sends.
	 */
	public enum ErrorAction {
		LOGOUT,
		INSUFFICIENT_PRIVILEGES,
		INVALID_SUBSCRIPTION,
		INVALID_SESSION,
		GENERAL_ERROR;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments, every field stays null and the dialog shows no title, message or
		// buttons.
		if (Z() != null) {
			title = Z().getString("alert_dialog_title");
			message = Z().getString("alert_dialog_message");
			positiveButtonText = Z().getString("alert_dialog_positive_button_text");
			negativeButtonText = Z().getString("alert_dialog_negative_button_text");
			errorType = (ErrorAction) Z().getSerializable("alert_dialog_taskenum");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(U(), R.style.Tidal_AlertDialogStyle);
		if (title != null)
			alertDialogBuilder.b(title);
		if (message != null)
			alertDialogBuilder.a(message);
		// The positive button needs both its text and an errorType. Text alone adds no positive
		// button.
		if (positiveButtonText != null)
			if (errorType != null)
				alertDialogBuilder.b(positiveButtonText, new ErrorDialogPositiveListener(this));
		if (negativeButtonText != null)
			alertDialogBuilder.a(negativeButtonText, new ErrorDialogNegativeListener(this));

		// Kept so the button listeners can clear it after dismissal.
		dialog = alertDialogBuilder.a();
		return dialog;
	}
}
