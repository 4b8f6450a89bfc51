package com.solrovia.playfi.amazon.ui;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;

/**
 * This class is used to report Amazon-associated errors to the user via a DialogFragment. The Dialog that will be
 * displayed will depend on the arguments that were passed to the fragment:
 *   1) If the arguments hold a serializable playback Error, the fragment will display a Dialog showing the error
 *      information, with buttons built from the error's options.
 *   2) If the arguments have the user entered endpoint flag set, an AlertDialog that allows for user input is
 *      created. Its title and message are taken from the arguments.
 *   3) Otherwise the default dialog is used.
 */
public class AmazonErrorDialogFragment extends DialogFragment {

    /**
     * Playback is stopped here whichever dialog variant was shown, including the endpoint entry
     * dialog.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        PlayerManager.getInstance().stopAll();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If the fragment was created with a playback error object...
        if (getArguments() != null && getArguments().containsKey("com.solrovia.playfi.amazon.playback_error_reporting_dialog")) {

            // Fetch the current controller
            ZoneId controller = AppSession.getInstance().getCurrentZone();

            // Read the error object passed in
            com.solrovia.playfi.sdk.amazon.Error error = (com.solrovia.playfi.sdk.amazon.Error) getArguments().getSerializable("com.solrovia.playfi.amazon.playback_error_reporting_dialog");

            // Defaults to false when absent, so connection failures then broadcast the browse
            // action instead of logging out.
            boolean shouldLogOut = getArguments().getBoolean("com.solrovia.playfi.amazon.extra.should_log_out", false);

            // A null error falls through to the default dialog at the end. The endpoint flag is
            // not checked in that case.
            if (error != null) {
                // Show the error's brief as the title and its HTML text as the message.
                AlertDialog builder = new AlertDialog.Builder(getActivity()).create();
                builder.setTitle(error.getBrief());
                // The flags overload exists from API 24 (N). Older releases only have the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setMessage(Html.fromHtml(error.getErrorString(), 0));
                } else {
                    builder.setMessage(Html.fromHtml(error.getErrorString()));
                }

                // If the error object has returned some options...
                if (error.getOptions() != null && error.getOptions().length > 1) {
                    // Set the negative and positive buttons to the passed in values.
                    builder.setButton(AlertDialog.BUTTON_POSITIVE,
                            error.getOptions()[0].getLabel(),
                            new ErrorDialogClickListener(AmazonErrorDialogFragment.this, error, controller));
                    // PlaybackErrorRetryListener reads getOptions()[1], so it must stay in this
                    // two-or-more branch.
                    builder.setButton(AlertDialog.BUTTON_NEGATIVE,
                            error.getOptions()[1].getLabel(),
                            new PlaybackErrorRetryListener(AmazonErrorDialogFragment.this, error, controller));
                }
                else if (error.getOptions() != null && error.getOptions().length == 1) {
                    // Exactly one option: the positive button runs the action chosen by the error
                    // code.
                    builder.setButton(AlertDialog.BUTTON_POSITIVE,
                            error.getOptions()[0].getLabel(),
                            new ErrorActionClickListener(AmazonErrorDialogFragment.this, error, shouldLogOut));
                }
                else {
                    // Set the positive button to the standard OK label.
                    builder.setButton(AlertDialog.BUTTON_POSITIVE,
                            getResources().getString(R.string.OK),
                            new LogOutClickListener(AmazonErrorDialogFragment.this, shouldLogOut));
                }

                return builder;
            }
        }
        // If the fragment was created requesting the user to enter an endpoint.
        else if(getArguments() != null && getArguments().getBoolean("com.solrovia.playfi.amazon.extra.user_entered_endpoint",false)){

            // Create an alert dialog and set the title and message.
            AlertDialog builderEndpoint = new AlertDialog.Builder(getActivity(), R.style.Amazon_AlertDialogStyle).create();
            builderEndpoint.setTitle(getArguments().getString("com.solrovia.playfi.amazon.extra.user_entered_endpoint_title"));
            builderEndpoint.setMessage(getArguments().getString("com.solrovia.playfi.amazon.extra.user_entered_endpoint_msg"));

            // Instantiate an EditText view to get user input.
            final AppCompatEditText endpointInput = new AppCompatEditText(builderEndpoint.getContext());
            builderEndpoint.setView(endpointInput);

            // Set ok button and its listener.
            builderEndpoint.setButton(AlertDialog.BUTTON_POSITIVE,
                    getResources().getString(R.string.OK),
                    new EndpointEntryClickListener(AmazonErrorDialogFragment.this, endpointInput, builderEndpoint));

            // Set cancel button and its listener.
            builderEndpoint.setButton(AlertDialog.BUTTON_NEGATIVE,
                    getResources().getString(R.string.Cancel),
                    new DismissClickListener(AmazonErrorDialogFragment.this, builderEndpoint));

            return builderEndpoint;
        }

        // Reached with no arguments, with a null error, or with neither the error key nor the
        // endpoint flag.
        return super.onCreateDialog(savedInstanceState);
    }
}
