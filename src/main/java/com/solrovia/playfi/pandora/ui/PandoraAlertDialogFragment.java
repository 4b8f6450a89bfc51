package com.solrovia.playfi.pandora.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.philips.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.pandora2.Station2;

/**
 * This class will be used to show the Pandora specific alert dialogs.
 */

public class PandoraAlertDialogFragment extends androidx.fragment.app.d_2 {

    /**
     * The arguments store the ordinal, so reordering or inserting constants changes which dialog a
     * saved int selects.
     */
    public enum AlertType {
        SIGN_OUT,
        GENERAL_ERROR,
        DELETE_STATION,
        RENAME_STATION,
        SKIP_LIMIT_REACHED,
        ERROR_IN_LOGIN,
        UNSUPPORTED_PARTNER,
        PLAYBACK_ERROR,
        ADD_VARIETY
    }
    private AlertType alertType;
    /**
     * -1 means no error message. GENERAL_ERROR and ERROR_IN_LOGIN then add no message and no
     * listener of their own.
     */
    int errorMessageIndex = -1;

    InputMethodManager inputMethodManager;
    b.n.a.b_2 localBroadcastManager;

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        if (Z() != null) {
            int alertTypeInteger = Z().getInt("com.solrovia.playfi.pandora.extra.alert_dialog_type");
            errorMessageIndex = Z().getInt("com.solrovia.playfi.pandora.extra.error_message_index");
            // An ordinal outside AlertType's range throws ArrayIndexOutOfBoundsException.
            alertType = AlertType.values()[alertTypeInteger];
        }
        // Every button listener that broadcasts reads this field, so it must be set before any
        // click.
        localBroadcastManager = b.n.a.b_2.a(U());
    }

    @Override
    public Dialog o(Bundle savedInstanceState) {
        // The delete and rename listeners receive the application context rather than U() itself.
        Context context = U().getApplicationContext();
        androidx.appcompat.app.k.a_2 builder = new androidx.appcompat.app.k.a_2(U());

        switch (alertType) {

            case SIGN_OUT:
                builder.c(R.string.Sign_Out);
                // The session id is concatenated as-is, so a null id appears as the text "null".
                builder.a(e(R.string.Sign_Out_Of) + " " + PlaybackManager.getInstance().getSessionId() + "?");
                builder.b("" + e(R.string.Sign_Out), new SignOutClickListener(this));
                builder.a(R.string.Cancel, new SignOutCancelListener(this));
                break;

            case UNSUPPORTED_PARTNER:
                // Label lookup order: the current zone's device group, then the current track's
                // group label. Otherwise an empty string fills the %s.
                DeviceGroup deviceGroup = PlayFiController.getInstance().getZoneDevice(ApplicationSingleton.getInstance().getCurrentZone());
                String deviceName = "";
                if(deviceGroup != null) {
                    deviceName = deviceGroup.getGroupLabel();
                }
                else if (PlaybackManager.getInstance().getCurrentTrack()!=null) {
                    deviceName = PlaybackManager.getInstance().getCurrentTrack().getGroupLabel();
                }
                builder.a(String.format(e(R.string.Unsupported_Partner),deviceName));
                builder.c(android.R.string.ok, new UnsupportedPartnerClickListener(this));
                break;

            case PLAYBACK_ERROR:
                builder.c(R.string.Playback_Failed);
                builder.b(R.string.Playback_Failed_Message);
                builder.c(android.R.string.ok, new PlaybackErrorClickListener(this));
                // fall through

            case GENERAL_ERROR:
                // Also reached from PLAYBACK_ERROR. With an index of -1, only the playback title,
                // message and its ok listener remain.
                if (errorMessageIndex != -1) {
                    builder.a(false);
                    builder.c(android.R.string.ok, new GeneralErrorClickListener(this));
                    // The error index is used directly as the key into
                    // PandoraErrorMessages.messages.
                    builder.a(PandoraErrorMessages.messages.get(errorMessageIndex));
                }
                break;

            case DELETE_STATION:
                builder.c(R.string.Delete_Station);
                // The station name from the arguments fills the single %s in the prompt.
                builder.a(String.format(e(R.string.Do_You_Want_To_Delete_Station), Z().getString("com.solrovia.playfi.pandora.extra.station_name")));
                builder.a(R.string.Cancel, new DeleteStationCancelListener(this));
                builder.c(R.string.Delete, new DeleteStationConfirmListener(this, context));
                break;

            case RENAME_STATION:
                // Without a station, the dialog gets no title, input field or buttons from this
                // case.
                if (Z() != null && Z().get("com.solrovia.playfi.pandora.extra.station") != null) {
                    final Station2 station = (Station2) Z().get("com.solrovia.playfi.pandora.extra.station");
                    if (station == null) {
                        break;
                    }
                    builder.c(R.string.Pandora_Rename_Station);

                    LinearLayout container = new LinearLayout(builder.b());
                    container.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // These values are pixels: 24 left and right, 18 top, 8 bottom.
                    params.setMargins(24, 18, 24, 8);

                    AppCompatEditText editText = new AppCompatEditText(builder.b());
                    editText.setFilters(ApplicationSingleton.getInstance().getNameFilters());
                    editText.setSingleLine(true);
                    editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    editText.setId(R.id.edittext);
                    editText.setText(station.getName());
                    // Selecting all on focus means typing replaces the old name instead of
                    // appending to it.
                    editText.setSelectAllOnFocus(true);
                    editText.setSelected(true);
                    // The listener is attached before requestFocus, so the initial focus also
                    // triggers the keyboard request.
                    editText.setOnFocusChangeListener(new EditTextFocusListener(this, editText));
                    editText.requestFocus();

                    container.addView(editText, params);
                    builder.b(container);
                    builder.a(R.string.Cancel, new RenameStationCancelListener(this));
                    builder.c(R.string.OK, new RenameStationClickListener(this, editText, station, context));
                }
                break;

            case SKIP_LIMIT_REACHED:
                builder.b(R.string.No_Skips_Remaining);
                // A null listener means the ok button runs no extra code.
                builder.c(android.R.string.ok, null);
                break;

            case ERROR_IN_LOGIN:
                if (errorMessageIndex != -1) {
                    builder.a(false);
                    builder.c(android.R.string.ok, new NavigateBackClickListener(this));
                    builder.a(PandoraErrorMessages.messages.get(errorMessageIndex));

                    // The title and icon are optional. An icon value of 0 is treated as no icon.
                    if (Z() != null && Z().getString("com.solrovia.playfi.pandora.extra.alert_dialog_title") != null) {
                        builder.b(Z().getString("com.solrovia.playfi.pandora.extra.alert_dialog_title"));
                    }
                    if (Z() != null && Z().getInt("com.solrovia.playfi.pandora.extra.alert_dialog_icon") != 0) {
                        builder.a(Z().getInt("com.solrovia.playfi.pandora.extra.alert_dialog_icon"));
                    }
                }
                break;

            // Same construction as the other OK-only dialogs, but the button is handled by
            // BackPressClickListener.
            case ADD_VARIETY:
                builder.a(false);
                builder.c(android.R.string.ok, new BackPressClickListener(this));
                builder.c(R.string.Variety_Added);
                builder.b(R.string.Nice_Job_Adding_Variety);
                break;
        }

        // Block search and back keys from dismissing the alert dialog.
        builder.a(new KeyBlockListener(this));

        androidx.appcompat.app.k dialog = builder.a();
        return dialog;
    }

    /**
     * inputMethodManager stays null until this runs, and ShowKeyboardRunnable reads it.
     */
    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        inputMethodManager = (InputMethodManager) U().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

}
