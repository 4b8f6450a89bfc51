/*
 * Shows one of two alert dialogs, chosen by an AlertType ordinal in the fragment arguments. One
 * gives the details of a radio episode passed in the arguments, and the other is a
 * location-unsupported notice. The OK button of the notice broadcasts a navigate-back action and
 * then dismisses. Cancel and dismiss both hide the soft keyboard through hideKeyboard, and the
 * small listener classes call back into this fragment.
 */
package com.solrovia.playfi.radiodotcom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.radiodotcom.models.Episode;

public class AlertDialogFragment extends androidx.fragment.app.DialogFragment {

    private AlertType alertType;
    private Episode episode;
    private InputMethodManager inputMethodManager;
    private AlertDialog dialog;
    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster;

    /**
     * Needs onCreateDialog to have set dialog and onActivityCreated to have set
     * inputMethodManager. Nothing is hidden when the layout has no edittext view.
     */
    final void hideKeyboard() {
        EditText creationNameEditText = (EditText)dialog.findViewById(R.id.edittext);
        if (creationNameEditText != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(creationNameEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The stored int must be a valid index into AlertType.values(); an absent key reads as
            // 0, which is EPISODE_DETAILS. onCreateDialog switches on alertType, so the fragment
            // needs arguments.
            int ordinal = args.getInt("com.solrovia.playfi.radiodotcom.extra.alert_dialog_type") ;
            alertType = AlertType.values()[ordinal];
            if (alertType == AlertType.EPISODE_DETAILS) {
                episode = (Episode) args.getSerializable("com.solrovia.playfi.radiodotcom.extra.episode_model");
            }
        }
        // Taken here because NavigateBackListener sends through this field.
        broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Radio_AlertDialogStyle);
        switch (alertType) {
            case EPISODE_DETAILS:
                buildEpisodeDialog(builder);
                break;
            case LOCATION_UNSUPPORTED:
                buildLocationDialog(builder);
                break;
        }

        // Create
        dialog = builder.create();
        // Touches outside the dialog do not close it, so the user leaves through a button or back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DismissListener(this));
        dialog.setOnCancelListener(new CancelListener(this));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Routes the fragment's own dismiss callback through the same listener as the dialog's, so
        // the keyboard is hidden whichever path closes it.
        new DismissListener(this).onDismiss(dialogInterface);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        new CancelListener(this).onCancel(dialogInterface);
    }

    private void buildEpisodeDialog(AlertDialog.Builder builder) {

        View episodeInfoDialog = getActivity().getLayoutInflater().inflate(R.layout.radio_dot_com_episode_info_dialog,null);
        episodeInfoDialog.setMinimumHeight(0);

        TextView dateAndTimeTextView = (TextView)episodeInfoDialog.findViewById(R.id.dateAndTimeTextView);
        TextView titleTextView = (TextView)episodeInfoDialog.findViewById(R.id.titleTextView);
        TextView descriptionTextView = (TextView)episodeInfoDialog.findViewById(R.id.descriptionTextView);
        Button okButtonView = (Button)episodeInfoDialog.findViewById(R.id.ok_button);

        builder.setView(episodeInfoDialog);
        // Each space in the published date becomes " | ", so "x y" shows as "x | y". A null date
        // shows empty.
        dateAndTimeTextView.setText(episode.getPublishedDate() != null ? episode.getPublishedDate().replace(" ", " | ") : "");
        titleTextView.setText(episode.getTitle());
        if (episode.getDescription() != null) {
            // The description is parsed as HTML. It is set only when present, so a null leaves the
            // layout's text unchanged.
            descriptionTextView.setText(Html.fromHtml(episode.getDescription()));
        }
        // Lets a long description scroll inside its text view.
        descriptionTextView.setMovementMethod(new ScrollingMovementMethod());
        okButtonView.setOnClickListener(new OkClickListener(this));
    }

    private void buildLocationDialog(AlertDialog.Builder builder) {
        builder.setMessage(getString(R.string.RadioDotCom_Location_Unsupported));
        // The OK button leads back to the main menu rather than only closing the dialog.
        builder.setPositiveButton(android.R.string.ok, new NavigateBackListener(this));
    }

    /**
     * Alert Dialogs that are supported by this Alert Dialog Fragment.<br>
     */
    public enum AlertType {

        /**
         * An alert dialog that shows more details about a selected episode.
         */
        EPISODE_DETAILS,

        /**
         * An alert dialog that is displayed when the location is not supported by RadioDotCom.
         */
        LOCATION_UNSUPPORTED,
    }
}
