/*
 * Builds one of several Pandora alert dialogs, chosen by an alert-type ordinal in the fragment
 * arguments. onCreate reads that ordinal and an error-message index, and onCreateDialog fills an
 * AlertDialog builder for that type, wiring its buttons to small listener classes that reach back
 * into this fragment's package-private fields for the broadcast manager, error index and keyboard
 * service. Several of those listeners act by sending local broadcasts for navigation, sign-out or
 * login, and every dialog gets a key listener that swallows the search and back keys.
 */
package com.solrovia.playfi.pandora.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.pandora2.Station2;

/**
 * This class will be used to show the Pandora specific alert dialogs.
 */

public class PandoraAlertDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Constant order matters: the argument stores an ordinal, so reordering or inserting constants
     * changes which dialog a stored value opens.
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
     * -1 means no error message; the GENERAL_ERROR and ERROR_IN_LOGIN cases then set no message
     * and no button.
     */
    int errorMessageIndex = -1;

    /**
     * Set in onActivityCreated and read by ShowKeyboardRunnable to raise the keyboard for the
     * rename field.
     */
    InputMethodManager inputMethodManager;
    /**
     * Created in onCreate; the button listeners send their navigation, sign-out and login
     * broadcasts through it.
     */
    androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 for a missing key, so an absent type opens SIGN_OUT and an absent
            // error index reads as 0, not -1.
            int alertTypeInteger = getArguments().getInt("com.solrovia.playfi.pandora.extra.alert_dialog_type");
            errorMessageIndex = getArguments().getInt("com.solrovia.playfi.pandora.extra.error_message_index");
            // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException here.
            alertType = AlertType.values()[alertTypeInteger];
        }
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity().getApplicationContext();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        switch (alertType) {

            case SIGN_OUT:
                builder.setTitle(R.string.Sign_Out);
                // The message is the sign-out prompt, a space, the session id and a question mark.
                builder.setMessage(getString(R.string.Sign_Out_Of) + " " + PlaybackManager.getInstance().getSessionId() + "?");
                builder.setPositiveButton("" + getString(R.string.Sign_Out), new SignOutClickListener(this));
                builder.setNegativeButton(R.string.Cancel, new SignOutCancelListener(this));
                break;

            case UNSUPPORTED_PARTNER:
                // The device name comes from the current zone's group label, else from the current
                // track's group label, else it stays empty.
                DeviceGroup deviceGroup = PlayFiController.getInstance().getZoneDevice(AppSession.getInstance().getCurrentZone());
                String deviceName = "";
                if(deviceGroup != null) {
                    deviceName = deviceGroup.getGroupLabel();
                }
                else if (PlaybackManager.getInstance().getCurrentTrack()!=null) {
                    deviceName = PlaybackManager.getInstance().getCurrentTrack().getGroupLabel();
                }
                // Unsupported_Partner is a format string with a placeholder for the device name.
                builder.setMessage(String.format(getString(R.string.Unsupported_Partner),deviceName));
                builder.setPositiveButton(android.R.string.ok, new UnsupportedPartnerClickListener(this));
                break;

            // Falls through: if an error index is set, the GENERAL_ERROR block replaces this OK
            // button with GeneralErrorClickListener, swaps in the indexed message and makes the
            // dialog non-cancelable, while the playback title stays.
            case PLAYBACK_ERROR:
                builder.setTitle(R.string.Playback_Failed);
                builder.setMessage(R.string.Playback_Failed_Message);
                builder.setPositiveButton(android.R.string.ok, new PlaybackErrorClickListener(this));
                // fall through

            case GENERAL_ERROR:
                // With index -1, a plain GENERAL_ERROR dialog gets no message or buttons; only the
                // key listener below applies.
                if (errorMessageIndex != -1) {
                    // Non-cancelable, so a touch outside cannot close it and the OK handler
                    // decides what happens next.
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok, new GeneralErrorClickListener(this));
                    // The text is looked up by the same error code that the OK handler later
                    // branches on.
                    builder.setMessage(PandoraErrorMessages.messages.get(errorMessageIndex));
                }
                break;

            case DELETE_STATION:
                builder.setTitle(R.string.Delete_Station);
                // The station name argument fills the format placeholder of the confirmation text.
                builder.setMessage(String.format(getString(R.string.Do_You_Want_To_Delete_Station), getArguments().getString("com.solrovia.playfi.pandora.extra.station_name")));
                builder.setNegativeButton(R.string.Cancel, new DeleteStationCancelListener(this));
                builder.setPositiveButton(R.string.Delete, new DeleteStationConfirmListener(this, context));
                break;

            case RENAME_STATION:
                // Without a station argument the rename case adds nothing, leaving a dialog with
                // only the key listener.
                if (getArguments() != null && getArguments().get("com.solrovia.playfi.pandora.extra.station") != null) {
                    final Station2 station = (Station2) getArguments().get("com.solrovia.playfi.pandora.extra.station");
                    if (station == null) {
                        break;
                    }
                    builder.setTitle(R.string.Pandora_Rename_Station);

                    LinearLayout container = new LinearLayout(builder.getContext());
                    container.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Margins are raw pixel values, so the visible inset varies with screen
                    // density.
                    params.setMargins(24, 18, 24, 8);

                    AppCompatEditText editText = new AppCompatEditText(builder.getContext());
                    // Input filters from AppSession limit what can be typed as the new name.
                    editText.setFilters(AppSession.getInstance().getNameFilters());
                    editText.setSingleLine(true);
                    editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    editText.setId(R.id.edittext);
                    editText.setText(station.getName());
                    // The whole current name is selected on focus, so typing replaces it.
                    editText.setSelectAllOnFocus(true);
                    editText.setSelected(true);
                    // Each focus change posts a request to show the soft keyboard.
                    editText.setOnFocusChangeListener(new EditTextFocusListener(this, editText));
                    editText.requestFocus();

                    container.addView(editText, params);
                    builder.setView(container);
                    builder.setNegativeButton(R.string.Cancel, new RenameStationCancelListener(this));
                    builder.setPositiveButton(R.string.OK, new RenameStationClickListener(this, editText, station, context));
                }
                break;

            case SKIP_LIMIT_REACHED:
                builder.setMessage(R.string.No_Skips_Remaining);
                // A null listener just lets the button close the dialog.
                builder.setPositiveButton(android.R.string.ok, null);
                break;

            case ERROR_IN_LOGIN:
                if (errorMessageIndex != -1) {
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok, new NavigateBackClickListener(this));
                    builder.setMessage(PandoraErrorMessages.messages.get(errorMessageIndex));

                    if (getArguments() != null && getArguments().getString("com.solrovia.playfi.pandora.extra.alert_dialog_title") != null) {
                        builder.setTitle(getArguments().getString("com.solrovia.playfi.pandora.extra.alert_dialog_title"));
                    }
                    // An icon id of 0, which is also what a missing key gives, means no icon.
                    if (getArguments() != null && getArguments().getInt("com.solrovia.playfi.pandora.extra.alert_dialog_icon") != 0) {
                        builder.setIcon(getArguments().getInt("com.solrovia.playfi.pandora.extra.alert_dialog_icon"));
                    }
                }
                break;

            case ADD_VARIETY:
                // Non-cancelable, so only OK closes it.
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new BackPressClickListener(this));
                builder.setTitle(R.string.Variety_Added);
                builder.setMessage(R.string.Nice_Job_Adding_Variety);
                break;
        }

        // Block search and back keys from dismissing the alert dialog.
        builder.setOnKeyListener(new KeyBlockListener(this));

        androidx.appcompat.app.AlertDialog dialog = builder.create();
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Obtained after onCreateDialog has run; ShowKeyboardRunnable reads it when its posted
        // request executes.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

}
