package com.solrovia.playfi.setup.caprica.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.BaseActionBarFragment;
import com.solrovia.playfi.widget.ClearableEditTextHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment that allows the user to pick a name for the speaker that is being setup.
 */
public class CustomNameFragment extends BaseActionBarFragment {

    //***************************************************
     // Constants
    //***************************************************
    private static final String TAG = "SetupCustomNameFragment";
    /**
     * These keys carry loader, name and dialog state across recreation. restoreState reads them
     * back.
     */
    private static final String LOADER_INITIALIZED_KEY = "loader_initialized";
    private static final String NEW_NAME_KEY = "new_name";
    private static final String PLEASE_WAIT_DIALOG_KEY = "please_wait_dialog";

    //***************************************************
    // Variables
    //***************************************************

    private ProgressDialog progressDialog;
    private PlayFiController controller;
    SetupFacade setupManager;

    //Member Variables
    boolean loaderStarted;
    private String newName;
    private final View.OnKeyListener keyListener = new EnterKeyListener(this);
    private LocalBroadcastManager broadcastManager;

    //The device which is being setup
    private DeviceGroup device;

    //Views
    private TextView statusTextView;
    EditText nameEditText;

    //***************************************************
    // Bundle Info
    //***************************************************

    private void restoreState(Bundle savedInstanceState) {
        // Called only with a non-null bundle, from onCreate.
        loaderStarted = savedInstanceState.getBoolean(LOADER_INITIALIZED_KEY);
        newName = savedInstanceState.getString(NEW_NAME_KEY);

        // A rename that was running is re-attached so its result still reaches this fragment.
        if (loaderStarted && newName != null && device != null) {
            renameDevice(newName, device);
        }

        // The dialog itself is not kept across recreation. If it was showing when state was saved,
        // it is rebuilt here.
        if (savedInstanceState.getBoolean(PLEASE_WAIT_DIALOG_KEY, false)) {
            showProgress();
        }
    }

    //***************************************************
    // Fragment Lifecycle
    //***************************************************

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Custom_Name);
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_Setup;
    }

    @Override
    protected String getTagName() { return TAG; }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
        controller = PlayFiController.getInstance();
        setupManager = SetupFacade.getInstance();
        //Get the device
        device = null;
        Bundle args = getArguments();
        if (args != null) {
            device = (DeviceGroup) args.getSerializable("DeviceToSetup");
        }

        // Without a device in the arguments, the user gets a toast, setup is marked inactive and
        // the screen is left. device stays null, so later code checks it first.
        if (device == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            setupManager.setScanning(false);
            returnToPrevious();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(LOADER_INITIALIZED_KEY, loaderStarted);
        outState.putString(NEW_NAME_KEY, newName);

        // If no dialog was ever created, the key is absent and restore defaults to false.
        if (progressDialog != null) {
            outState.putBoolean(PLEASE_WAIT_DIALOG_KEY, progressDialog.isShowing());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The keyboard is hidden through the edit text's window token before the view goes away.
        if (nameEditText != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        }

        //Dismiss the progress dialog
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulled so the next showProgress builds a fresh dialog.
            progressDialog = null;
        }
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView called");
        View view = getLayoutInflater().inflate(R.layout.setup_custom_name_fragment, container, false);

        statusTextView = (TextView)view.findViewById(butterknife.R.id.text);
        nameEditText = (EditText)view.findViewById(R.id.edittext);
        // The controller's input filters restrict which characters can be typed into the name.
        nameEditText.setFilters(controller.getDeviceNameFilters());
        nameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        nameEditText.setHint(R.string.Enter_Name);

        ClearableEditTextHelper.setup(getContext(), nameEditText);

        //Update the text box with the current name of the device
        if (device != null) {
            // For PlayFi devices the field is left empty. For other devices it is prefilled with
            // the trimmed label and selected, so typing replaces it.
            if (!AppSession.getInstance().isPlayFiDevice(device)) {
                nameEditText.setText(device.getGroupLabel().trim());
                nameEditText.selectAll();
            }

            //Show the common name information text for devices that support it.
            if (device.hasAnyGaDevice()) {
                statusTextView.setText(getString(R.string.Rename_Works_With_Alexa_Common_Name_Message));
            }
        }

        nameEditText.setOnKeyListener(keyListener);
        nameEditText.requestFocus();
        // Posted so the keyboard is requested only after the view is attached.
        nameEditText.post(new ShowKeyboardRunnable(this));
        nameEditText.addTextChangedListener(new CharacterFilterWatcher(this));

        return view;
    }

    //***************************************************
    // Implementation Methods
    //***************************************************

    private void renameDevice(String name, DeviceGroup device) {
        Logger.debug(TAG, "renameDeviceRemote - name: " + name + ", device: " + device.getGroupLabel());

        //Start the loader
        newName = name;
        loaderStarted = true;
        // Loader id 2021. The callbacks receive the same name and device that were just stored.
        getLoaderManager().initLoader(2021, null, new CustomNameLoaderCallbacks(this, name, device));
    }

    /**
     * Updates the status text view.
     *
     * @param errorEncountered Whether or not an error was encountered when typing a character.
     */
    final void updateStatus(boolean errorEncountered) {
        // User attempted to use a special character
        if (errorEncountered) {
            statusTextView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            statusTextView.setText(getString(R.string.Rename_Special_Character_No_Support_Message));
        }
        // Devices that support it get the common name information text
        else if (device.hasAnyGaDevice()) {
            statusTextView.setTextColor(getResources().getColor(R.color.generic_textview_primary_color));
            statusTextView.setText(getString(R.string.Rename_Works_With_Alexa_Common_Name_Message));
        }
        // All other cases delete any text.
        else {
            statusTextView.setText("");
        }
    }

    /**
     * Dismisses the progress dialog.
     */
    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Instructs the fragment to return to the previous one.
     */
    final void returnToPrevious() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Submits the selected name to the selected device
     */
    final void submitName() {
        //Check if the user entered a name
        String name = nameEditText.getText().toString().trim();

        // The name is trimmed before the check. If it fails, nothing is submitted and a toast asks
        // for a name.
        if (StringUtils.isNotBlank(name)) {
            // Submit name change
            loaderStarted = true;
            renameDevice(name, device);
        } else {
            //Display a toast that requests the user to enter a device name
            Toast.makeText(getActivity(), R.string.Enter_Name, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the 'please wait' progress dialog.
     */
    final void showProgress() {
        // An existing dialog is reused, so repeated calls never stack dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);

            // Avoid users exiting the dialog using the back button
            progressDialog.setCancelable(false);

            //Consume the search key while the dialog is shown.
            progressDialog.setOnKeyListener(new BlockMenuKeyListener(this));
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }
        progressDialog.show();
    }

    /**
     * Shows the rename failed toast.
     */
    final void showRenameError() {
        // The "WiFi is off" message is shown when no search is in progress; otherwise the generic
        // failure message.
        int resId = !controller.isWifiConnected() ? R.string.WiFi_is_Off : R.string.Name_Change_Failed;
        Toast.makeText(getActivity().getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the more detailed rename toast.
     * @param oldName The old name.
     * @param newName The new name.
     */
    void showRenameToast(String oldName, String newName) {
        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.Rename_Old_To_New, oldName, newName), Toast.LENGTH_SHORT).show();
    }
}
