/*
 * Builds one of several alert dialogs for a radio-service screen, chosen by an integer type in the
 * fragment arguments, and runs the location and zip-code flows behind them. onCreate reads the
 * type and extras; onActivityCreated sets up shared preferences, the keyboard service, a local
 * broadcast manager and a runtime-permission helper; onCreateDialog then fills an
 * AlertDialog.Builder for that type, with listener objects that hold this fragment so they can
 * call back into it. A location comes either from the device (permission check, progress dialog,
 * 90-second timer, asynchronous request) or from a typed zip code, and the zip path ends in
 * MarketLookupTask, which stores the first matching market id. In the code here, a follow-up
 * dialog is requested by broadcasting an intent that carries the next type id and the parent
 * fragment name. Progress-dialog and fetch state survive recreation through the saved-instance
 * bundle.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.MarketDataSet;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;

import java.util.Timer;
import java.util.regex.Pattern;

public class LocationDialogFragment extends DialogFragment implements PermissionCallbacks {
    /**
     * Each id equals its constant's ordinal (0 to 11), and onCreate turns an id back into a
     * constant with values()[id], so reordering the constants or changing an id without the other
     * breaks that lookup. Example: LOCATION_RETRIEVAL_DIALOG broadcasts 7, and values()[7] is
     * LOCATION_RETRIEVAL_DIALOG again.
     */
    public enum AlertDialogType {
        LOGOUT_DIALOG(0),
        RESET_LOCATION_DIALOG(1),
        ZIP_CODE_DIALOG(2),
        USE_CURRENT_LOCATION_DIALOG(3),
        SIGNIN_OR_SIGNUP_DIALOG(4),
        INVALID_ZIPCODE_DIALOG(5),
        LOCATION_SETTING_DIALOG(6),
        LOCATION_RETRIEVAL_DIALOG(7),
        PLAYBACK_ERROR(8),
        CREATE_PLAYLIST_DIALOG(9),
        CAPRICA_SERVICE_PRESET_LOGIN(10),
        UNSUPPORTED_LOCATION(11);

        private int dialogTypeId;

        AlertDialogType(int dialogType){
            dialogTypeId = dialogType;
        }

        public int getId() {
            return dialogTypeId;
        }
    }

    InputMethodManager inputMethodManager;
    /**
     * Preference store that MarketLookupTask writes the chosen market id into; it is only set in
     * onActivityCreated.
     */
    SecureSharedPreferences controller;
    /**
     * Sends every follow-up dialog request and every lookup result; it is only set in
     * onActivityCreated.
     */
    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    /**
     * Dialog returned by onCreateDialog; submitZipCode and hideKeyboard look up the shared
     * R.id.edittext field inside it, so they need it to exist already.
     */
    AlertDialog alertDialog;
    /**
     * Chosen in onCreate from the arguments; onCreateDialog switches on it, so arguments must be
     * supplied before the dialog is built.
     */
    AlertDialogType dialogType;
    private ProgressDialog progressDialog;
    /**
     * Pending timer from startTimeout, or null once cancelTimeout has run.
     */
    private Timer timeoutTimer;
    /**
     * Set when a device location request starts, and saved across recreation so the timer can be
     * restarted.
     */
    boolean fetchingLocation;
    /**
     * Zip text put into the field when the zip-code or retrieval dialog is built; hideKeyboard
     * resets it to empty.
     */
    String zipCode = "";
    int[] playlistTrackIds;
    RuntimePermissionsHelper permissionHelper;
    /**
     * Name of the screen that asked for this dialog; echoed in broadcasts and compared with
     * "LiveRadioFragment" after a successful lookup. It stays empty when the argument is absent.
     */
    String parentFragment = "";
    /**
     * Error from the arguments that picks the wording of the unsupported-location dialog.
     */
    private IHeartRadioError errorCode;

    /**
     * Created along with the fragment and attached to every dialog built in onCreateDialog.
     */
    private DialogInterface.OnShowListener showListener = new DialogShowListener(LocationDialogFragment.this);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The setup below needs the host activity, which is why it runs here rather than in
        // onCreate.
        controller = SecureSharedPreferences.getInstance(getActivity().getApplicationContext());

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity());

        // Coarse and fine location are both required; hasAllPermissions gates requestLocation and
        // the request cancel in onDestroyView.
        final String[] requiredPermissions = new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
        // This fragment is passed both as the host and as the PermissionCallbacks target, so
        // results come back through onGranted, onDenied and onRationaleRequired.
        permissionHelper = new RuntimePermissionsHelper(this, requiredPermissions, this, true, "com.solrovia.playfi.iheartradio.AlertDialogFragment");

        // On recreation, a progress dialog that was visible is rebuilt, and an in-flight fetch
        // gets a fresh full 90-second timer rather than the time that was left.
        if (savedInstanceState != null) {
            boolean isProgressDialogShowing = savedInstanceState.getBoolean("com.solrovia.playfi.iheartradio_is_progress_dialog_showing", false);
            if (isProgressDialogShowing) {
                showProgressDialog();
            }
            fetchingLocation = savedInstanceState.getBoolean("com.solrovia.playfi.iheartradio_is_fetch_location_task_in_progress", false);
            if (fetchingLocation) {
                startTimeout();
            }
            // Must run after the helper is created above; the state was written by
            // onSaveInstanceState from the previous helper.
            permissionHelper.restoreState(savedInstanceState);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is missing, which selects LOGOUT_DIALOG; an id outside
            // 0 to 11 makes the values() lookup throw ArrayIndexOutOfBoundsException.
            final int type = bundle.getInt("com.solrovia.playfi.iheartradio.settings.alert_dialog_type");
            dialogType = AlertDialogType.values()[type];

            playlistTrackIds = bundle.getIntArray("com.solrovia.playfi.iheartradio.extra.playlist_track_ids");
            parentFragment = bundle.getString("com.solrovia.playfi.iheartradio.extra.parentFragment", "");
            // getSerializable gives null when the extra is absent, and
            // addUnsupportedLocationContent then takes its generic branch.
            errorCode = (IHeartRadioError) bundle.getSerializable("com.solrovia.playfi.iheartradio.extra.error_code_enum");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Relies on permissionHelper, which is only created in onActivityCreated.
        permissionHelper.saveState(outState);
        outState.putBoolean("com.solrovia.playfi.iheartradio_is_fetch_location_task_in_progress", fetchingLocation);
        // Recorded as showing only if the dialog exists and is visible, so onActivityCreated
        // rebuilds it only in that case.
        outState.putBoolean("com.solrovia.playfi.iheartradio_is_progress_dialog_showing", progressDialog != null && progressDialog.isShowing());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed and dropped here so the progress window is not left behind with the torn-down
        // view; showProgressDialog builds a new one later.
        if ( progressDialog != null ){
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Cancels the device request with the same tag string that requestLocation passes to
        // getLocation, so the two strings must stay identical. Without both permissions it is
        // skipped, since requestLocation only starts a request when they are held.
        if (permissionHelper != null && permissionHelper.hasAllPermissions() && getActivity() != null) {
            AppSession.getInstance()
                    .cancelLocationRequest(getActivity().getApplicationContext(),
                            "com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity.location_request");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.IHeartRadio_AlertDialogStyle);

        // Each case only configures the builder; click handling sits in small listener classes
        // that are given this fragment.
        switch(dialogType) {
            case LOGOUT_DIALOG:
                builder.setTitle(getResources().getString(R.string.IHeartRadio_Settings_LogOut));

                builder.setMessage(getResources().getString(R.string.IHeartRadio_Logout_Warning_Message));

                builder.setPositiveButton(R.string.IHeartRadio_Settings_LogOut, new LogOutClickListener(this));
                builder.setNegativeButton(R.string.Cancel, new DismissDialogListener(this));

                break;

            case RESET_LOCATION_DIALOG:
                builder.setTitle(getResources().getString(R.string.IHeartRadio_Set_Location));

                builder.setMessage(getResources().getString(R.string.IHeartRadio_Set_Location_Message));

                // The current-location, zip and cancel buttons come from a custom layout rather
                // than from the builder's button slots.
                LayoutInflater inflater = getActivity().getLayoutInflater();
                @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.iheartradio_reset_location_dialog_layout, null);
                Button currentLocBtn = (Button)layout.findViewById(R.id.use_current_location_button);
                Button enterZipBtn = (Button)layout.findViewById(R.id.enter_zip_button);
                Button cancelBtn = (Button)layout.findViewById(R.id.cancelButton);

                //If location services is OFF in the phone settings, hide the location services option.
                if (!IHeartRadioManager.isLocationServiceEnabled(getActivity().getApplicationContext())) {
                    currentLocBtn.setVisibility(View.GONE);
                }

                // Enter-zip, current-location and cancel each get their own listener holding this
                // fragment.
                enterZipBtn.setOnClickListener(new ZipCodeDialogClickListener(this));
                currentLocBtn.setOnClickListener(new StatusClickListener(this));
                cancelBtn.setOnClickListener(new CloseClickListener(this));

                builder.setView(layout);
                break;

            case SIGNIN_OR_SIGNUP_DIALOG:
                builder.setTitle(getResources().getString(R.string.IHeartRadio_Dialog_Sign_Up_Title));

                builder.setMessage(getResources().getString(R.string.IHeartRadio_Dialog_Sign_Up_Message));

                inflater = getActivity().getLayoutInflater();
                @SuppressLint("InflateParams") View signInLayout = inflater.inflate(R.layout.iheartradio_signin_dialog_layout, null);

                Button signInBtn = (Button)signInLayout.findViewById(R.id.button1);
                Button signUpBtn = (Button)signInLayout.findViewById(R.id.button3);
                Button maybeLaterBtn = (Button)signInLayout.findViewById(R.id.maybe_later_button);

                // Sign-in, sign-up and maybe-later are wired from the inflated layout in the same
                // way.
                signInBtn.setOnClickListener(new LoginLaterClickListener(this));
                signUpBtn.setOnClickListener(new ServiceUrlClickListener(this));
                maybeLaterBtn.setOnClickListener(new ActionClickListener(this));

                builder.setView(signInLayout);
                break;

            case INVALID_ZIPCODE_DIALOG:
                addInvalidZipContent(builder);
                break;

            case LOCATION_SETTING_DIALOG:
                addLocationSettingContent(builder);
                break;

            case LOCATION_RETRIEVAL_DIALOG:
                addLocationRetrievalContent(builder);
                break;

            case CREATE_PLAYLIST_DIALOG:
                addPlaylistNameContent(builder);
                break;

            case ZIP_CODE_DIALOG:
                addZipCodeContent(builder);
                break;

            case PLAYBACK_ERROR:
                addPlaybackErrorButtons(builder);
                break;

            // Sign-in prompt for saving a preset, built from a generic item-details layout with
            // its title, description and icon replaced.
            case CAPRICA_SERVICE_PRESET_LOGIN:
                builder.setPositiveButton(R.string.Sign_In, new DeviceActivationClickListener(this));
                builder.setNegativeButton(R.string.Cancel, new PresetResetClickListener(this));

                @SuppressLint("InflateParams") View capricaSignInView = getActivity().getLayoutInflater().inflate(R.layout.generic_item_details_dialog_layout, null);

                TextView testView = capricaSignInView.findViewById(R.id.titleTextView);
                testView.setText(R.string.Sign_In_To_Save_A_Preset);

                testView = capricaSignInView.findViewById(R.id.descriptionTextView);
                testView.setText(R.string.IHeartRadio_Please_Sign_In_To_Save_Preset);

                ImageView imageView = capricaSignInView.findViewById(R.id.albumArtImageView);
                imageView.setImageResource(R.drawable.iheartradio_list_icon);

                builder.setView(capricaSignInView);

                break;
            // Falls through into default, which only breaks.
            case UNSUPPORTED_LOCATION:
                addUnsupportedLocationContent(builder);
            default:
                break;
        }

        // Playback-error and preset-login dialogs are made non-cancelable so that back cannot
        // close them; every other type gets the key listener instead.
        if ((dialogType != AlertDialogType.PLAYBACK_ERROR)
                && (dialogType != AlertDialogType.CAPRICA_SERVICE_PRESET_LOGIN)) {
            builder.setOnKeyListener(new DialogKeyListener(this));
        } else {
            //Prevent the dismiss of the dialog by making it non-cancelable.
            setCancelable(false);
        }

        // Create the AlertDialog object and return it
        alertDialog = builder.create();
        // Touching outside never closes any type.
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setOnShowListener(showListener);

        // Dismiss and cancel listeners are attached to every dialog type.
        alertDialog.setOnDismissListener(new DialogDismissListener(this));

        alertDialog.setOnCancelListener(new DialogCancelListener(this));

        return alertDialog;
    }

    /**
     * A single OK button whose listener holds this fragment; there is no cancel button.
     */
    private void addPlaybackErrorButtons(AlertDialog.Builder builder) {
        builder.setTitle(R.string.Playback_Failed);
        builder.setMessage(R.string.Playback_Failed_Message);
        builder.setPositiveButton(android.R.string.ok, new PopNowPlayingClickListener(this));
    }

    private void addZipCodeContent(AlertDialog.Builder builder){
        // Without an activity nothing is added, and the dialog is left with no view or buttons.
        if (getActivity() != null) {
            final EditText input = new EditText(getActivity());
            FrameLayout container = new FrameLayout(getActivity());
            // The EditText sits inside a FrameLayout so that the horizontal margins from the
            // dimension resource can apply.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.generic_edittext_horizontal_margin);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.generic_edittext_horizontal_margin);
            input.setPadding(20, 20, 20, 20);
            input.setSingleLine();
            input.setLayoutParams(params);
            // The number keypad is used only when a country config exists and asks for it;
            // otherwise the default text keyboard stays.
            if (IHeartRadioManager.getInstance().getCountryConfig() != null && IHeartRadioManager.getInstance().getCountryConfig().shouldDisplayNumericKeyBoard()) {
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            // Every text dialog uses the id R.id.edittext, which submitZipCode and hideKeyboard
            // look up.
            input.setId(R.id.edittext);
            input.setHint(getResources().getString(R.string.IHeartRadio_Settings_Enter_Zip_Code));
            // Restores the kept zip text, which is empty after hideKeyboard.
            input.setText(zipCode);
            // Caps the text at five characters; longer input is cut off at the fifth.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            input.setOnFocusChangeListener(new ZipCodeFocusListener(this, input));
            input.requestFocus();
            container.addView(input);
            builder.setView(container);
            builder.setTitle(getResources().getString(R.string.IHeartRadio_Settings_Enter_Zip_Code));
            // The positive button gets a null listener, so no submit handler is attached by the
            // builder.
            builder.setPositiveButton(getResources().getString(R.string.OK).toUpperCase(), null);
            builder.setNegativeButton(android.R.string.cancel, new ClearCancelClickListener(this));
        }
    }

    private void addLocationSettingContent(AlertDialog.Builder builder){
        builder.setTitle(getResources().getString(R.string.IHeartRadio_Dialog_Location_Service_Title));

        builder.setMessage(getResources().getString(R.string.IHeartRadio_Dialog_Location_Service_Message));

        // The Settings button has no listener here; cancel has its own listener.
        builder.setPositiveButton(getResources().getString(R.string.Settings), null);
        builder.setNegativeButton(android.R.string.cancel, new LocationPopupDismissListener(this));
    }

    private void addLocationRetrievalContent(AlertDialog.Builder builder) {
        builder.setMessage(getResources().getString(R.string.IHeartRadio_Location_Retrieval_Fail_Title));

        // Unlike addZipCodeContent, the field becomes the dialog view directly, with no margin
        // container.
        final EditText input = new EditText(getActivity());
        input.setPadding(20,20,20,20);
        input.setSingleLine();
        if (IHeartRadioManager.getInstance().getCountryConfig() != null && IHeartRadioManager.getInstance().getCountryConfig().shouldDisplayNumericKeyBoard()) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        input.setId(R.id.edittext);
        // Prefills with the kept zipCode when it is non-empty, and otherwise with the user id from
        // the sdk AppSession.
        input.setText(org.apache.commons.lang3.StringUtils.isNotEmpty(zipCode) ? zipCode : com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance().getUserId());
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        input.setOnFocusChangeListener(new SoftInputFocusListener(this, input));
        input.requestFocus();
        builder.setView(input);

        // As in the zip dialog, the positive button is created with a null listener.
        builder.setPositiveButton(getResources().getString(R.string.OK).toUpperCase(), null);
        builder.setNegativeButton(android.R.string.cancel, new ResetClickListener(this));
    }

    void checkLocationPermission(){
        // When checkPermission reports true, location is requested at once; otherwise the outcome
        // arrives later through the PermissionCallbacks methods.
        if(!permissionHelper.checkPermission(R.string.IHeartRadio_Runtime_Permission_Location_Requirement)) return;
        requestLocation();
    }

    void hideKeyboard() {
        // Clears the kept zip text as well as hiding the keyboard, so the next zip dialog starts
        // empty.
        zipCode = "";
        // findViewById gives null for types without the shared field, which the check below
        // covers; alertDialog itself must already exist.
        EditText editText = (EditText) alertDialog.findViewById(R.id.edittext);
        if ( editText != null && inputMethodManager.isActive()){
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private void addInvalidZipContent(AlertDialog.Builder builder) {
        builder.setTitle(getResources().getString(R.string.IHeartRadio_Settings_Invalid_Zip_Code_Title));

        builder.setMessage(getResources().getString(R.string.IHeartRadio_Settings_Invalid_Zip_Code));

        // Only an OK button; its listener holds this fragment.
        builder.setPositiveButton(getResources().getString(R.string.OK), new ZipCodeDialogClickListener3(this));
    }

    private void addPlaylistNameContent(AlertDialog.Builder builder) {
        final EditText playlistNameEditText = new EditText(getContext());
        // The keyboard service is fetched here from getContext rather than taken from the field.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        playlistNameEditText.setPadding(20, 20, 20, 20);
        playlistNameEditText.setSingleLine();
        playlistNameEditText.setId(R.id.edittext);
        playlistNameEditText.setHint(R.string.Playlist_Name);
        // Length and character rules come from AppSession's shared name filters.
        playlistNameEditText.setFilters(AppSession.getInstance().getNameFilters());
        // The watcher holds this fragment and sees each change to the name.
        playlistNameEditText.addTextChangedListener(new EnableButtonTextWatcher(this));
        playlistNameEditText.setOnFocusChangeListener(new KeyboardFocusListener(this, playlistNameEditText, inputMethodManager));
        playlistNameEditText.requestFocus();

        builder.setView(playlistNameEditText);
        builder.setTitle(getString(R.string.Create_New_Playlist));
        builder.setPositiveButton(getString(R.string.Save), new CreatePlaylistClickListener(this));
        builder.setNegativeButton(android.R.string.cancel, new ClearDismissClickListener(this));
        builder.setCancelable(false);

        builder.setOnKeyListener(new DialogKeyListener2(this));
    }

    private void addUnsupportedLocationContent(AlertDialog.Builder builder) {
        // Only a forbidden error gets the unsupported-location wording; any other value, null
        // included, shows the invalid-zip title with a generic message.
        if (errorCode == IHeartRadioError.IHEARTRADIO_FORBIDDEN) {
            builder.setTitle(R.string.IHeartRadio_Unsupported_Location);
            builder.setMessage(R.string.IHeartRadio_Unsupported_Location_Message);
        } else {
            builder.setTitle(R.string.IHeartRadio_Settings_Invalid_Zip_Code_Title);
            builder.setMessage(R.string.IHeartRadio_Generic_Error_String);
        }

        builder.setPositiveButton(android.R.string.ok, new NavigateToMainMenuListener(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded to the helper, which was built with this fragment as its callbacks.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onGranted() {
        // After a grant, the same path as an immediate permission check is taken.
        requestLocation();
    }

    @Override
    public void onDenied() {
        // Guarded because this callback can arrive while the fragment is detached and getActivity
        // is null.
        if (getActivity() != null) {
            Logger.debug("iHRLocation", "Permission - onRuntimePermissionsDenied");
            Toast.makeText(getActivity().getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRationaleRequired() {
        // Same guard and the same denied toast as onDenied.
        if (getActivity() != null) {
            Logger.debug("iHRLocation", "Permission - onRuntimePermissionsRationaleCanceled");
            Toast.makeText(getActivity().getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
        }
    }

    private void requestLocation() {
        // Does nothing at all unless both location permissions are held.
        if (permissionHelper.hasAllPermissions()) {
            // With location enabled and an activity present, the progress dialog and timer start
            // before the asynchronous request, so both are in place whenever the result listener
            // runs.
            if (AppSession.getInstance().isLocationEnabled() && getActivity() != null) {
                showProgressDialog();
                startTimeout();

                // Set before getLocation so that state saved during the request records the fetch.
                fetchingLocation = true;
                AppSession.getInstance()
                        .getLocation(getActivity().getApplicationContext(),
                                "com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity.location_request", new LocationResultListener(LocationDialogFragment.this));
            } else {
                // Otherwise no fetch happens: any progress dialog is closed and a
                // location-settings dialog (id 6) is requested, always naming ForYouFragment as
                // parent rather than parentFragment.
                dismissProgressDialog();
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
                intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", AlertDialogType.LOCATION_SETTING_DIALOG.getId());
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", "ForYouFragment");
                broadcastManager.sendBroadcast(intent);
            }
        }
    }

    private void showProgressDialog() {
        // Reuses a dialog already held; a new one is built only when none exists.
        if (progressDialog == null) {
            if (getActivity() != null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.Rhapsody_Loading));
                // Not cancelable, so it is closed only by dismissProgressDialog or onDestroyView.
                progressDialog.setCancelable(false);
            }
        }
        progressDialog.show();
    }

    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when not showing, so the next showProgressDialog builds a fresh dialog.
        progressDialog = null;
    }

    /**
     * Market lookup for either a zip code with empty coordinates or coordinates without a zip;
     * doInBackground produces an error value and onPostExecute turns it into broadcasts.
     */
    class MarketLookupTask extends PriorityTask<Void, Void, IHeartRadioError> {

        private final String latitude;
        private final String longitude;
        /**
         * Shadows the fragment's zipCode field; inside the task the name refers to this value.
         */
        private String zipCode;

        public MarketLookupTask(String zipCode, String latitude, String longitude) {
            this.zipCode = zipCode;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected IHeartRadioError doInBackground(Void... voids) {
            // Starts as SUCCESS and is replaced only on an empty result or an exception.
            IHeartRadioError error = IHeartRadioError.SUCCESS;
            try {
                Logger.debug("iHRLocation", "getting market list for received location... : https://api2.iheart.com/api/v2/content/markets?offset=0&limit=20&countryCode=US&lat=" + latitude + "&lng=" + longitude);

                // Asks for up to 20 markets from offset 0; the four empty strings are passed for
                // parameters this lookup leaves blank.
                MarketDataSet[] marketList = com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance().getMarkets(20, 0, "", "", "", "",
                        latitude, longitude, false, zipCode);

                // A null or empty result counts as no market; otherwise only the first entry is
                // used. A null first entry keeps SUCCESS without storing an id.
                if (marketList != null && marketList.length > 0) {
                    MarketDataSet market = marketList[0];
                    if (market != null) {
                        Logger.debug("iHRLocation", "Market found for lat long." + market.getCity() + " - id:" + market.getMarketId());
                        // Stored as a decimal string, so market id 512 is saved as "512".
                        controller.putString("com.solrovia.playfi.iheartradio.extra.marketId", String.valueOf(market.getMarketId()));
                    }
                } else {
                    Logger.debug("iHRLocation", "No Market found for provided lat long.");
                    error = IHeartRadioError.IHEARTRADIO_INVALID_LATITUDE;
                }
            } catch (IHeartRadioException e) {
                // The exception's own error enum becomes the result, so onPostExecute sees it.
                error = e.getIHeartRadioErrorEnum();
            }
            return error;
        }

        @Override
        protected void onPostExecute(IHeartRadioError iHeartRadioError) {
            // The progress dialog is closed for every outcome.
            dismissProgressDialog();
            if (iHeartRadioError == IHeartRadioError.SUCCESS) {
                // Only a LiveRadioFragment parent also gets the stations-near-you broadcast; every
                // success then broadcasts the dismiss-reset-location action with the parent name.
                if (parentFragment.equals("LiveRadioFragment")) {
                    Intent i = new Intent();
                    i.setAction("com.solrovia.playfi.iheartradio.stations_near_you_fragment");
                    broadcastManager.sendBroadcast(i);
                }

                Intent i = new Intent();
                i.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", parentFragment);
                i.setAction("com.solrovia.playfi.iheartradio.setting.dismiss_reset_location_dialog");
                broadcastManager.sendBroadcast(i);
            } else if (iHeartRadioError == IHeartRadioError.IHEARTRADIO_INVALID_LATITUDE) {
                Intent i = new Intent();
                i.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
                i.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", AlertDialogType.LOCATION_RETRIEVAL_DIALOG.getId());
                i.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", parentFragment);
                broadcastManager.sendBroadcast(i);
            }
        }
    }

    void submitZipCode(boolean validateZip) {
        // Reads the shared field of the current dialog; a type without it does nothing.
        EditText editText = (EditText) alertDialog.findViewById(R.id.edittext);
        if (editText != null) {
            String zipCode = editText.getText().toString();
            IHeartRadioManager manager = IHeartRadioManager.getInstance();
            // Pattern.matches needs the whole text to match, not a part of it. Without a country
            // config no check happens and any text, even empty, goes to the lookup.
            if (manager.getCountryConfig() != null && !Pattern.matches(manager.getCountryConfig().getZipRegex(), zipCode)) {
                // validateZip picks the reaction to a bad zip: true closes this dialog and
                // requests the invalid-zip dialog (id 5); false leaves it open and requests the
                // retrieval dialog (id 7).
                if(validateZip){
                    dismiss();
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
                    intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", AlertDialogType.INVALID_ZIPCODE_DIALOG.getId());
                    intent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", parentFragment);
                    broadcastManager.sendBroadcast(intent);
                }else{
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
                    intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", AlertDialogType.LOCATION_RETRIEVAL_DIALOG.getId());
                    intent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", parentFragment);
                    broadcastManager.sendBroadcast(intent);
                }
            } else {
                // The server is set from the zip before the lookup starts.
                com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance().setServer(zipCode);

                // Coordinates are passed empty; only the zip is supplied.
                new MarketLookupTask(zipCode, "", "")
                        .execute();
            }
        }
    }

    private void startTimeout() {
        // A new Timer is created on every call.
        timeoutTimer = new Timer();
        // UiRefreshTask runs once after 90000 ms, which is 90 seconds, on the Timer's own
        // background thread rather than the UI thread.
        timeoutTimer.schedule(new UiRefreshTask(this), 90000L);
    }

    final void cancelTimeout() {
        // Cancels and forgets the timer; a call with no timer pending does nothing.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }
}
