package com.solrovia.playfi.soundmachine.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import b.n.a.b_2;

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
    ErrorType errorType;
    AlertDialog alertDialog;
    b_2 broadcastManager;

    public enum ErrorType {
        GENERAL_ERROR,
        DEVICE_IN_USE,
        RESET_PASSWORD,
        AUTO_LOGIN_FAILURE,
        LOGOUT,
        INVALID_AUTH
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        if (Z() != null) {
            this.title = Z().getString("alert_dialog_title");
            this.message = Z().getString("alert_dialog_message");
            this.positiveButtonText = Z().getString("alert_dialog_positive_button_text");
            this.negativeButtonText = Z().getString("alert_dialog_negative_button_text");
            // A missing or non-ErrorType value leaves errorType null, which suppresses the
            // positive button.
            this.errorType = (ErrorType) Z().getSerializable("alert_dialog_taskenum");
        }
    }

    @Override
    public Dialog o(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(U(),R.style.SoundMachine_AlertDialogStyle);

        if (title != null) {
            builder.b(title);
        }

        if (message != null) {
            builder.a(message);
        }

        // The positive button needs both a label and an errorType, because its listener switches
        // on errorType.
        if (positiveButtonText != null && errorType != null) {
            builder.b(positiveButtonText, new AlertPositiveListener(this));
        }

        if (negativeButtonText != null) {
            builder.a(negativeButtonText, new AlertNegativeListener(this));
        }

        alertDialog = builder.a();
        return alertDialog;
    }

    @Override
    public void c(Context context) {
        super.c(context);
        broadcastManager = b_2.a(context);
    }

    /**
     * Reopens the browse screen for the method recorded in MethodParameters. Does nothing if the
     * label maps to no category.
     */
    final void launchBrowseFragment() {
        String genreName = MethodParameters.getInstance().getMethodName();
        String genreID = MethodParameters.getInstance().getParameterId();
        String title = MethodParameters.getInstance().getParameterName();

        SoundMachineCategory genreCategory = SoundMachineCategory.fromLabel(genreName);
        if (genreCategory == null) {
            return;
        }
        Intent intent = new Intent("com.solrovia.playfi.soundmachine.common_browse_fragment");
        // clear_immediate is set for every category, including ones with no case below. Those
        // still get sent with only this extra.
        intent.putExtra("com.solrovia.playfi.soundmachine.extra.clear_immediate", true);
        switch (genreCategory) {
            case GENRES:
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.request_type", SoundMachineCategory.GENRES);
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title", e(R.string.Genres));
                break;
            case STATIONS:
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.request_type", SoundMachineCategory.STATIONS);
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title", e(R.string.Stations));
                break;
            case MIXES:
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.request_type", SoundMachineCategory.MIXES);
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title", e(R.string.Mixes));
                break;
            case SCHEDULES:
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.request_type", SoundMachineCategory.SCHEDULES);
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title", e(R.string.Schedules));
                break;
            // Only this case uses the stored id and name; the other cases title the bar from a
            // fixed string resource.
            case GENRE_PLAYLIST:
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.genre_id", genreID);
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title", title);
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.request_type", SoundMachineCategory.GENRE_PLAYLIST);
                break;
        }
        broadcastManager.a(intent);
    }
}
