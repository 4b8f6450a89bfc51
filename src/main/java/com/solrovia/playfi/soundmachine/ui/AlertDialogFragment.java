/*
 * Builds a themed alert dialog from fragment arguments, and its two button listeners act on the
 * chosen error type. onCreate copies the title, message, button texts and error type out of the
 * arguments. onCreateDialog then adds only the parts that are non-null. onAttach caches the local
 * broadcast manager, which the listeners and launchBrowseFragment use to send navigation requests,
 * so every broadcast depends on the fragment having been attached first. Each listener clears
 * alertDialog when its button is pressed.
 */
package com.solrovia.playfi.soundmachine.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.soundmachine.MethodParameters;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineCategory;

/**
 * Fragment that displays a generic AlertDialog
 */
public class AlertDialogFragment extends DialogFragment {
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    private String title;
    /**
     * Both button listeners branch on this value. It is null when the arguments had no entry under
     * the task enum key.
     */
    ErrorType errorType;
    /**
     * Holds the dialog last built; both listeners set it back to null on a button press.
     */
    AlertDialog alertDialog;
    /**
     * Set in onAttach. The listener classes and the now-playing launcher in this package read it
     * directly to send their intents.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * Selects what each button does. The positive listener has a case for every value, while the
     * negative listener reacts only to DEVICE_IN_USE and INVALID_AUTH.
     */
    public enum ErrorType {
        GENERAL_ERROR,
        DEVICE_IN_USE,
        RESET_PASSWORD,
        AUTO_LOGIN_FAILURE,
        LOGOUT,
        INVALID_AUTH
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null, so the dialog shows no title, message or
        // buttons.
        if (getArguments() != null) {
            this.title = getArguments().getString("alert_dialog_title");
            this.message = getArguments().getString("alert_dialog_message");
            this.positiveButtonText = getArguments().getString("alert_dialog_positive_button_text");
            this.negativeButtonText = getArguments().getString("alert_dialog_negative_button_text");
            // getSerializable returns null when the key is absent, which leaves errorType null and
            // suppresses the positive button below.
            this.errorType = (ErrorType) getArguments().getSerializable("alert_dialog_taskenum");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.SoundMachine_AlertDialogStyle);

        if (title != null) {
            builder.setTitle(title);
        }

        if (message != null) {
            builder.setMessage(message);
        }

        // The positive button needs an error type as well as text, because its listener switches
        // on errorType, and a switch on a null enum throws NullPointerException.
        if (positiveButtonText != null && errorType != null) {
            builder.setPositiveButton(positiveButtonText, new AlertPositiveListener(this));
        }

        // The negative button needs only its text, since its listener compares errorType by
        // reference and a null simply skips the broadcast.
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, new AlertNegativeListener(this));
        }

        alertDialog = builder.create();
        return alertDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Reopens a browse screen from the values held by the MethodParameters singleton. The stored
     * method name is mapped to a category, and that category's request type and action bar title
     * go into a browse intent. For GENRE_PLAYLIST, the stored parameter id and parameter name
     * become the genre id and the title instead of a fixed string. The positive listener calls
     * this for INVALID_AUTH.
     */
    final void launchBrowseFragment() {
        String genreName = MethodParameters.getInstance().getMethodName();
        String genreID = MethodParameters.getInstance().getParameterId();
        String title = MethodParameters.getInstance().getParameterName();

        SoundMachineCategory genreCategory = SoundMachineCategory.fromLabel(genreName);
        // A name that maps to no category means nothing is broadcast.
        if (genreCategory == null) {
            return;
        }
        Intent intent = new Intent("com.solrovia.playfi.soundmachine.common_browse_fragment");
        intent.putExtra("com.solrovia.playfi.soundmachine.extra.clear_immediate", true);
        // A category not listed in these cases is still broadcast, carrying only the clear flag.
        switch (genreCategory) {
            case GENRES:
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.request_type", SoundMachineCategory.GENRES);
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title", getString(R.string.Genres));
                break;
            case STATIONS:
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.request_type", SoundMachineCategory.STATIONS);
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title", getString(R.string.Stations));
                break;
            case MIXES:
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.request_type", SoundMachineCategory.MIXES);
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title", getString(R.string.Mixes));
                break;
            case SCHEDULES:
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.request_type", SoundMachineCategory.SCHEDULES);
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title", getString(R.string.Schedules));
                break;
            case GENRE_PLAYLIST:
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.genre_id", genreID);
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title", title);
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.request_type", SoundMachineCategory.GENRE_PLAYLIST);
                break;
        }
        // Needs onAttach to have run, since broadcastManager is assigned there.
        broadcastManager.sendBroadcast(intent);
    }
}
