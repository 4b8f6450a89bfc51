/*
 * Builds a styled alert dialog whose title, message, button labels and error type come from the
 * fragment arguments read in onCreate. The two button listeners share this fragment's
 * package-visible fields. They read errorType and the broadcast manager set in onAttach, and they
 * set dialog back to null when a button closes it.
 */
package com.solrovia.playfi.tidal.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;

public class TidalAlertDialogFragment extends DialogFragment {

	private String title;
	private String message;
	private String positiveButtonText;
	private String negativeButtonText;

	/**
	 * These three fields are package-visible so the button listeners can read the error type and
	 * broadcast manager and reset dialog.
	 */
	ErrorAction errorType;
	AlertDialog dialog;
	LocalBroadcastManager localBroadcastManager;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
	}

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

		if (getArguments() != null) {
			title = getArguments().getString("alert_dialog_title");
			message = getArguments().getString("alert_dialog_message");
			positiveButtonText = getArguments().getString("alert_dialog_positive_button_text");
			negativeButtonText = getArguments().getString("alert_dialog_negative_button_text");
			errorType = (ErrorAction) getArguments().getSerializable("alert_dialog_taskenum");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.Tidal_AlertDialogStyle);
		if (title != null)
			alertDialogBuilder.setTitle(title);
		if (message != null)
			alertDialogBuilder.setMessage(message);
		// The positive button is added only when both its label and an error type are present. The
		// negative button needs only its label.
		if (positiveButtonText != null)
			if (errorType != null)
				alertDialogBuilder.setPositiveButton(positiveButtonText, new ErrorDialogPositiveListener(this));
		if (negativeButtonText != null)
			alertDialogBuilder.setNegativeButton(negativeButtonText, new ErrorDialogNegativeListener(this));

		dialog = alertDialogBuilder.create();
		return dialog;
	}
}
