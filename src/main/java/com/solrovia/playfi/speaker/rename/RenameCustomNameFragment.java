/*
 * Lets the user type a custom name for the device group passed in its arguments, then applies it
 * through a loader whose callbacks are a CustomNameLoaderCallbacks built from this fragment, the
 * name and the device. onAttach reads the device and return tag and checks whether the device is
 * linked. onCreate then restores saved state, re-attaching a rename that was in progress and
 * reshowing a dialog, and enables the info menu only when is3pdaRegistered is set. All navigation
 * is done by broadcasting intents through LocalBroadcastManager. The please-wait and
 * works-with-Alexa dialogs are kept in fields so they can be reshown after recreation and
 * dismissed in onDestroy.
 */
package com.solrovia.playfi.speaker.rename;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiAppCompatActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.ActionBarFragment;
import com.solrovia.playfi.widget.ClearableEditTextHelper;

public class RenameCustomNameFragment extends ActionBarFragment {

    //==========================================================================================
    // Class Data Members and Inner Classes
    //==========================================================================================

    // Group members
    private DeviceGroup device;
    /**
     * Tag of the fragment to pop back to when leaving. It defaults to "ModuleFragment" when the
     * arguments carry a bundle without this key.
     */
    private String returnFragmentTag;
    /**
     * Set in onAttach when the device is linked and consumed once in onResume. It is also saved,
     * so the dialog still appears if the fragment is recreated before it resumes.
     */
    private boolean showWorksWithAlexaDialogOnResume = false;

    // Loader members
    private String newName;
    /**
     * True once a rename has been started. It is saved together with newName so restoreState can
     * re-attach the loader after recreation.
     */
    boolean loaderInitialized;

    // Managers and listeners
    private PlayFiController speakerManager;
    private LocalBroadcastManager broadcastManager;
    SetupFacade sessionTracker;

    // UI members
    boolean is3pdaRegistered = false;
    TextView titleView;
    private AlertDialog worksWithAlexaDialog;
    EditText nameEditText;
    private final View.OnKeyListener nameKeyListener = new RenameCustomNameEnterListener(this);
    /**
     * Created lazily by showPleaseWaitDialog and reset to null when dismissed, so a non-null value
     * means a dialog object exists.
     */
    private ProgressDialog pleaseWaitDialog;

    //==========================================================================================
    // Class methods
    //==========================================================================================

    final void dismissPleaseWaitDialog() {
        // Nulling the field makes the next showPleaseWaitDialog build a fresh dialog instead of
        // reshowing this one.
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    private Drawable getBackIcon() {
        Context context = getContext();
        // Combine the back arrow with the rename icon and tint the result
        Drawable drawable = DrawableCompat.wrap(AppSession.combineImages(getResources(),
                AppSession.getThemeResourceId(context, R.attr.ic_arrow_back_small),
                R.drawable.ic_settings_rename).mutate());
        // The tint goes onto the wrapped, mutated drawable, so it does not change other drawables
        // that share the same constant state.
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.modular_menu_icon_color));
        return drawable;
    }

    /**
     * Asks the host, through a local broadcast, to pop back to returnFragmentTag. Nothing here
     * touches the back stack directly, so the effect depends on a receiver registered for this
     * action.
     */
    final void popToReturnTag() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", returnFragmentTag);
        broadcastManager.sendBroadcast(intent);
    }

    private void restoreState(Bundle savedInstanceState) {
        // A bundle without these keys leaves the flags false and newName null. Because this runs
        // from onCreate, after onAttach, the saved is3pdaRegistered and deferred-dialog flag
        // overwrite the values onAttach just computed. For example, a linked device whose dialog
        // was already shown saved false, so after a rotation the dialog does not pop up again even
        // though onAttach set the flag to true.
        loaderInitialized = savedInstanceState.getBoolean("loader_initialized");
        newName = savedInstanceState.getString("new_name");
        is3pdaRegistered = savedInstanceState.getBoolean("is_3pda_registered", false);
        showWorksWithAlexaDialogOnResume = savedInstanceState.getBoolean("show_works_with_alexa_dialog", false);

        // If the loader was initialized and the name is filled, reattach the rename loader.
        if (loaderInitialized && !TextUtils.isEmpty(newName) && device != null) {
            Logger.debug("RenameCustomNameFragment", "onRestoreInstanceState - RENAME for " + device.getGroupLabel());
            // initLoader with an id that already exists reuses that loader and attaches the new
            // callbacks to it, instead of creating a second loader.
            renameDeviceRemote(newName, device);
        }

        // Determine which dialog was showing
        boolean pleaseWaitShowing = savedInstanceState.getBoolean("please_wait_dialog", false);
        boolean worksWithAlexaShowing = savedInstanceState.getBoolean("works_with_alexa_dialog", false);

        // Only one dialog is reshown. If both were recorded as showing, the please-wait dialog
        // wins.
        if (pleaseWaitShowing) {
            showPleaseWaitDialog();
        } else if (worksWithAlexaShowing) {
            showWorksWithAlexaInfo();
        }
    }

    //==========================================================================================
    // Local Action Methods
    //==========================================================================================

    final void navigateToAlexaRename() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.ui.rename.rename_alexa_fragment");
        intent.putExtra("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", returnFragmentTag);

        broadcastManager.sendBroadcast(intent);
    }

    final void submitName() {
        // This local shadows the newName field, and renameDeviceRemote copies it into the field.
        // Trimming comes before validation, so "  Den  " is submitted as "Den" and an all-space
        // entry is rejected with a toast.
        String newName = nameEditText.getText().toString().trim();
        if (org.apache.commons.lang3.StringUtils.isNotBlank(newName)) {
            // Initialize the loader for the callback.
            loaderInitialized = true;
            renameDeviceRemote(newName, device);
        } else {
            // Invalid name, reject it
            Toast.makeText(getActivity(), R.string.Enter_Name, Toast.LENGTH_SHORT).show();
        }
    }

    final void showPleaseWaitDialog() {
        // Built once and then reused on later calls. setCancelable(false) keeps the back key from
        // cancelling it.
        if (pleaseWaitDialog == null) {
            pleaseWaitDialog = new ProgressDialog(getActivity());
            pleaseWaitDialog.setIndeterminate(true);
            pleaseWaitDialog.setCancelable(false);
            pleaseWaitDialog.setOnKeyListener(new RenameCustomNameKeyListener(this));
            pleaseWaitDialog.setMessage(getString(R.string.Please_Wait));
        }
        pleaseWaitDialog.show();
    }

    private void showWorksWithAlexaInfo() {
        // Any earlier instance is dismissed first, so repeated calls from restoreState, onResume
        // and the info menu leave only one dialog on screen.
        if (worksWithAlexaDialog != null) {
            worksWithAlexaDialog.dismiss();
            worksWithAlexaDialog = null;
        }

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Rename_Works_With_Alexa_Common_Name);
        builder.setMessage(R.string.Rename_Works_With_Alexa_Common_Name_Message);
        builder.setCancelable(true);
        // SearchKeyBlocker consumes the search key. The OK button has no listener, so pressing it
        // just closes the dialog.
        builder.setOnKeyListener(new SearchKeyBlocker(this));
        builder.setPositiveButton(R.string.OK, null);
        worksWithAlexaDialog = builder.create();
        worksWithAlexaDialog.show();
    }

    final void showRenameFailedToast() {
        // Checks Wi-Fi first, so a disconnected phone gets a specific hint instead of the generic
        // failure text.
        int errorMessage = (!speakerManager.isWifiConnected() ? R.string.WiFi_is_Off : R.string.Name_Change_Failed);
        Toast.makeText(getActivity().getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    //==========================================================================================
    // Android Lifecycle Methods and Overridden Classes
    //==========================================================================================

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(nameEditText != null) {
            // Hides the soft keyboard using the name field's window token. The null check covers
            // the case where onCreateView never ran.
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        }

        // Dialogs still showing are dismissed here so they do not outlive the fragment, and the
        // fields are cleared.
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }

        if (worksWithAlexaDialog != null) {
            worksWithAlexaDialog.dismiss();
            worksWithAlexaDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update themed actionbar.
        if (getActivity() instanceof PlayFiAppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.Create_Custom_Name);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(getBackIcon());

                // If the fragment doesn't provide a custom color, don't change it from the theme.
                if (getActionBarTextColor() != -1) {
                    Spannable title = new SpannableString(actionBar.getTitle());
                    int textColor = getResources().getColor(getActionBarTextColor());
                    title.setSpan(new ForegroundColorSpan(textColor), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    actionBar.setTitle(title);
                }

                if (hasActionBarSeparator()) {
                    actionBar.setBackgroundDrawable(createActionBarBackground());
                }
            }
        }

        // Cleared before showing, so the dialog appears on the first resume only and not on every
        // later return to this screen.
        if (showWorksWithAlexaDialogOnResume) {
            showWorksWithAlexaDialogOnResume = false;
            showWorksWithAlexaInfo();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // This item exists only when onCreate enabled the options menu, which it does when
        // is3pdaRegistered is true.
        if (id == R.id.action_info) {
            // Show the Works with Alexa info
            showWorksWithAlexaInfo();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Grab the local broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(context);

        // Grab the speaker controller
        speakerManager = PlayFiController.getInstance();

        // Grab the setup facade
        sessionTracker = SetupFacade.getInstance();

        // The device group object is expected in the argument bundle
        device = null;
        final Bundle args = getArguments();
        if (args != null) {
            // If the arguments or this extra are missing, device stays null and the fragment bails
            // out below.
            device = (DeviceGroup) args.getSerializable("com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra");
            returnFragmentTag = args.getString(
                    "com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra",
                    "ModuleFragment");
        }
        // Without a device there is nothing to rename, so scanning is turned off and the host is
        // asked to pop back to the return tag.
        if (device == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            sessionTracker.setScanning(false);
            popToReturnTag();
        }

        // See if a 3PDA is registered with this device.
        if (device != null && device.is3pdaCapable()) {
            try {
                // A GroupException leaves is3pdaRegistered false, so the info dialog and the menu
                // stay off.
                is3pdaRegistered = speakerManager.isDeviceLinked(device);
            } catch (DeviceGroup.GroupException e) {
                // Leave the flag unset if the check fails
            }

            // Show the dialog once the fragment is resumed.
            if (is3pdaRegistered) {
                // The dialog is not shown from onAttach; this flag defers it to onResume.
                showWorksWithAlexaDialogOnResume = true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If this is recreating from a savedInstance, restore the state and reattach the loader
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        // Must follow restoreState, so the restored is3pdaRegistered decides whether the info menu
        // appears.
        setHasOptionsMenu(is3pdaRegistered);
    }

    @Override
    public void onSaveInstanceState(final Bundle currentState) {
        super.onSaveInstanceState(currentState);
        // These keys must match the ones read in restoreState. Renaming a key on one side only
        // would silently drop that piece of state.
        currentState.putBoolean("loader_initialized", loaderInitialized);
        currentState.putString("new_name", newName);
        currentState.putBoolean("is_3pda_registered", is3pdaRegistered);
        currentState.putBoolean("show_works_with_alexa_dialog", showWorksWithAlexaDialogOnResume);

        // Store if the progress dialog is showing
        if (pleaseWaitDialog != null) {
            currentState.putBoolean("please_wait_dialog", pleaseWaitDialog.isShowing());
        }

        // Store if the works with Alexa dialog is showing
        if (worksWithAlexaDialog != null) {
            currentState.putBoolean("works_with_alexa_dialog", worksWithAlexaDialog.isShowing());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug("RenameCustomNameFragment", "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.generic_info_menu, menu);
    }

    void showRenameToast(final String oldName, final String newName) {
        Toast.makeText(getActivity().getApplicationContext(),
                getString(R.string.Rename_Old_To_New, oldName, newName), Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        Logger.debug("RenameCustomNameFragment", "onCreateView called");

        // Inflate base view and start hooking up the properties.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Theme_Brandable_Settings);
        // A cloned inflater wrapped in the settings theme makes the layout use that theme whatever
        // the activity's own theme is.
        View view = inflater.cloneInContext(contextThemeWrapper).inflate(R.layout.generic_fragment_edittext, container, false);

        // Set the back icon
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
            if (supportActionBar != null) {
                // Set here for any AppCompatActivity host. onResume only updates the action bar
                // when the host is a PlayFiAppCompatActivity.
                supportActionBar.setHomeAsUpIndicator(getBackIcon());
            }
        }

        // Link up to the views
        titleView = (TextView) view.findViewById(butterknife.R.id.text);
        nameEditText = (EditText) view.findViewById(R.id.edittext);
        // The controller's device-name input filters apply while the user types, before submitName
        // does its own blank check.
        nameEditText.setFilters(speakerManager.getDeviceNameFilters());
        nameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        nameEditText.setHint(R.string.Enter_Name);
        ClearableEditTextHelper.setup(getContext(), nameEditText);

        // Unless this is a PlayFi device, start with the device's current name.
        if ((device != null) && !AppSession.getInstance().isPlayFiDevice(device)) {
            nameEditText.setText(device.getGroupLabel().trim());
            nameEditText.selectAll();
        }
        nameEditText.setOnKeyListener(nameKeyListener);
        nameEditText.requestFocus();
        // Posting defers the runnable until the view is attached, after requestFocus has taken
        // effect.
        nameEditText.post(new ShowKeyboardRunnable(this));

        nameEditText.addTextChangedListener(new InvalidCharacterWatcher(this));
        return view;
    }

    private void renameDeviceRemote(String name, DeviceGroup device) {
        Logger.debug("RenameCustomNameFragment", "renameDeviceRemote - name: " + name + ", device: " + device.getGroupLabel());
        // Stored so onSaveInstanceState can persist the pending name and restoreState can restart
        // the loader with it.
        newName = name;

        // Start the rename loader
        loaderInitialized = true;
        CustomNameLoaderCallbacks callbacks = new CustomNameLoaderCallbacks(this, name, device);
        // 2021 is the only loader id used in this fragment. Args are null because the name and
        // device travel inside the callbacks object.
        getLoaderManager().initLoader(2021, null, callbacks);
    }
}
