/*
 * Collects a name and either renames an existing stereo pair or creates one from a left and a
 * right device, doing the work through LoaderManager loaders. onAttach reads the devices and
 * return tag from the arguments and picks the mode, with a rename device taking precedence.
 * startRenameFlow and startStereoPairFlow choose between plain and Alexa loader callbacks from
 * hasAnyEaDevice and isDeviceLinked. newName, loaderInitialized and dialog flags are saved with
 * instance state so restoreState can call the flow again and reshow a dialog. Navigation is done
 * by local broadcasts.
 */
package com.solrovia.playfi.speaker.stereo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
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
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiAppCompatActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.ActionBarFragment;
import com.solrovia.playfi.widget.ClearableEditTextHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fragment for choosing or modifying a stereo name.
 */
public class StereoNameFragment extends ActionBarFragment {
    private static final String TAG = "StereoNameFragment - ";
    /**
     * Rename and create use separate loader ids, and both rename paths share this one; initLoader
     * with an id already in use reuses the loader registered under it instead of starting another.
     */
    private static final int STEREO_RENAME_LOADER_ID = 2015;
    private static final int STEREO_CREATE_LOADER_ID = 2016;

    /**
     * New name requested for the stereo pair.
     */
    String newName;

    /**
     * Left device of the stereo pair, if creating a new pair.
     */
    DeviceGroup leftDevice;

    /**
     * Right device of the stereo pair, if creating a new pair.
     */
    DeviceGroup rightDevice;

    /**
     * Stereo pair device to rename, if renaming a stereo pair.
     */
    DeviceGroup renameDevice;

    /**
     * Created by the first showPleaseWaitDialog and set back to null whenever it is dismissed, so
     * null means no please-wait dialog is held.
     */
    private ProgressDialog progressDialog;

    /**
     * Whether each dialog was showing when the fragment last paused.
     */
    private boolean progressDialogShowing;
    private boolean worksWithAlexaDialogShowing;

    /**
     * Edittext box for name entry.
     */
    EditText nameEdit;

    /**
     * Text view of the layout.
     */
    TextView titleView;

    /**
     * Local broadcast manager used for every navigation step here; it is set in onAttach, so
     * navigation must not run before attach.
     */
    private LocalBroadcastManager navigator;
    /**
     * Controller singleton set in onAttach; onCreateView and supports3pda read it, so both depend
     * on attach having run.
     */
    private PlayFiController controller;

    /**
     * Screen to return to, read from the arguments with SettingsFragment as the default; it stays
     * null when there are no arguments.
     */
    private String returnFragmentTag;

    /**
     * Flag set once a rename or create loader has been started.
     */
    boolean loaderInitialized;

    /**
     * At most one instance is held, because showWorksWithAlexaPrompt dismisses any earlier one
     * first and onPause dismisses and clears it.
     */
    private AlertDialog worksWithAlexaDialog;

    /**
     * Flag to indicate that the 'works with alexa' dialog should be shown on resume.
     */
    private boolean showWorksWithAlexaDialog = false;

    /**
     * Set to a new counter holding -1 only by the Alexa rename and create paths; the plain paths
     * leave it unchanged, so it may be null.
     */
    AtomicInteger loadRequestId;

    /**
     * A single key listener built with this fragment, attached to the name field in onCreateView.
     */
    private final View.OnKeyListener keyListener = new NameEnterKeyListener(this);

    /**
     * Clearing the field lets the next showPleaseWaitDialog build a fresh dialog instead of
     * reshowing a dismissed one.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Combines the theme's small back arrow with the stereo pair icon and tints the result; mutate
     * before tinting keeps the tint off other drawables sharing the same resources.
     */
    private Drawable buildNavigationIcon() {
        Context cont = getContext();
        int backId = AppSession.getThemeResourceId(cont, R.attr.ic_arrow_back_small);
        Resources res = getResources();
        Drawable d1 = AppSession.combineImages(res, backId, R.drawable.ic_settings_stereo_pair);
        Drawable back = DrawableCompat.wrap(d1.mutate());
        int color = ContextCompat.getColor(cont, R.color.modular_menu_icon_color);
        DrawableCompat.setTint(back, color);
        return back;
    }

    /**
     * Hides the keyboard while attached, then broadcasts the Alexa rename action carrying
     * returnFragmentTag. nameEdit must already exist, so this needs onCreateView to have run.
     */
    final void returnToAlexaFragment() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        }

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.ui.rename.rename_alexa_fragment");
        intent.putExtra("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", returnFragmentTag);

        navigator.sendBroadcast(intent);

    }

    /**
     * Runs from onCreate, after onAttach has filled the device fields. If a loader was started
     * with a non-empty name, the same flow is called again, rename before create. Nothing restarts
     * when neither device set is present.
     */
    private void restoreState(Bundle savedInstanceState) {
        loaderInitialized = savedInstanceState.getBoolean("loader_initialized");
        newName = savedInstanceState.getString("new_name");
        showWorksWithAlexaDialog = savedInstanceState.getBoolean("show_works_with_alexa_dialog", false);

        if (loaderInitialized && !TextUtils.isEmpty(newName)) {
            if (renameDevice != null) {
                Logger.debug(TAG, "onRestoreInstanceState - RENAME for " + renameDevice.getGroupLabel());
                startRenameFlow(newName, renameDevice);
            } else if (leftDevice != null && rightDevice != null) {
                Logger.debug(TAG, "onRestoreInstanceState - CREATE for " + leftDevice.getGroupLabel() + " and " + rightDevice.getGroupLabel());
                startStereoPairFlow(newName, leftDevice, rightDevice);
            }

        }

        // The local below reads the dialog-showing key and shadows the field restored above, which
        // holds the separate on-resume request. Please-wait wins, so at most one dialog is reshown
        // here.
        boolean showPleaseWaitDialog = savedInstanceState.getBoolean("please_wait_dialog", false);
        boolean showWorksWithAlexaDialog = savedInstanceState.getBoolean("works_with_alexa_dialog", false);
        if (showPleaseWaitDialog) {
            showPleaseWaitDialog();
        } else if (showWorksWithAlexaDialog) {
            showWorksWithAlexaPrompt();
        }
    }

    /**
     * Pops back to returnFragmentTag and, when that tag is SettingsFragment, also opens the stereo
     * setup screen. For example, arguments without a return tag default it to SettingsFragment, so
     * both broadcasts go out.
     */
    final void proceedToPreviousScreen() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", returnFragmentTag);

        navigator.sendBroadcast(intent);

        if ("SettingsFragment".equals(returnFragmentTag)) {
            Logger.debug(TAG, "proceedToPreviousScreen() - launching stereo setup fragment after creating first stereo pair");

            intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_setup_fragment");
            navigator.sendBroadcast(intent);
        }
    }

    /**
     * Reuses the held dialog if there is one, so repeated calls show the same instance; it is
     * indeterminate, not cancelable, and its keys go to a StereoNameKeyListener.
     */
    final void showPleaseWaitDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new StereoNameKeyListener(this));
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }
        progressDialog.show();
    }

    /**
     * Dismisses any earlier prompt first so only the newest is held. The OK button has no
     * listener, so it only closes the dialog, which is also cancelable.
     */
    private void showWorksWithAlexaPrompt() {

        if (worksWithAlexaDialog != null) {
            worksWithAlexaDialog.dismiss();
            worksWithAlexaDialog = null;
        }

        FragmentActivity act = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(R.string.Rename_Works_With_Alexa_Common_Name);
        builder.setMessage(R.string.Rename_Works_With_Alexa_Common_Name_Message);
        builder.setCancelable(true);
        builder.setOnKeyListener(new StereoNameMenuKeyListener(this));

        // OK
        builder.setPositiveButton(R.string.OK, null);
        worksWithAlexaDialog = builder.create();
        worksWithAlexaDialog.show();
    }

    final void showRenameFailedToast() {
        boolean wifiConnected = PlayFiController.getInstance().isWifiConnected();
        // Chooses the message by Wi-Fi state: WiFi_is_Off when not connected, otherwise
        // Name_Change_Failed.
        int resid = (!wifiConnected)?R.string.WiFi_is_Off:R.string.Name_Change_Failed;
        Toast.makeText(getActivity().getApplicationContext(),
                resid,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        super.onPause();

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

        // Showing state must be read before the dismissals below, since isShowing is false
        // afterwards; onSaveInstanceState writes these flags. nameEdit must exist above for the
        // keyboard call.
        progressDialogShowing = progressDialog != null && progressDialog.isShowing();
        worksWithAlexaDialogShowing = worksWithAlexaDialog != null && worksWithAlexaDialog.isShowing();

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (worksWithAlexaDialog != null) {
            worksWithAlexaDialog.dismiss();
            worksWithAlexaDialog = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set only for a PlayFiAppCompatActivity that has a support action bar.
        if (getActivity() instanceof PlayFiAppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.Name_Stereo_Pair);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        // Cleared before showing, so a prompt requested in onAttach appears once rather than on
        // every resume.
        if (showWorksWithAlexaDialog) {
            showWorksWithAlexaDialog = false;
            showWorksWithAlexaPrompt();
        }
    }

    private void startStereoPairFlow(String newName, DeviceGroup leftDevice, DeviceGroup rightDevice) {

        boolean isLeaderAlexaDevice = supportsAlexa(leftDevice);
        boolean isLeaderSupport3PDA = supports3pda(leftDevice);

        boolean isSecondAlexaDevice = supportsAlexa(rightDevice);
        boolean isSecondSupport3PDA = supports3pda(rightDevice);

        // Leader choice: the left device if it has an EA device and is linked, else the right one
        // under the same test, else a plain create. For example, an unlinked left and a qualifying
        // right make right the leader and left the second device.
        if (isLeaderAlexaDevice && isLeaderSupport3PDA) {
            createAlexaStereoPair(newName, leftDevice, rightDevice, leftDevice, rightDevice);
        } else if (isSecondAlexaDevice && isSecondSupport3PDA) {
            createAlexaStereoPair(newName, leftDevice, rightDevice, rightDevice, leftDevice);
        } else {
            Logger.debug(TAG, "No support Alex & 3PDA");
            createStereoPair(newName, leftDevice, rightDevice);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // navigator must be set before the missing-device branch below, which navigates through
        // it.
        navigator = LocalBroadcastManager.getInstance(activity);
        controller = PlayFiController.getInstance();

        // null out anything from the last run
        renameDevice = null;
        leftDevice = null;
        rightDevice = null;

        Bundle bundle = getArguments();
        // Without arguments all three devices stay null and the missing-device branch runs.
        if (bundle != null) {
            renameDevice = (DeviceGroup)bundle.getSerializable("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra");
            leftDevice = (DeviceGroup)bundle.getSerializable("com.solrovia.playfi.speaker.ui.stereo.stereo_name_left_device_intent_extra");
            rightDevice = (DeviceGroup)bundle.getSerializable("com.solrovia.playfi.speaker.ui.stereo.stereo_name_right_device_intent_extra");
            returnFragmentTag = bundle.getString("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra", "SettingsFragment");
        }

        // A rename device takes precedence; creating needs both left and right devices.
        if (renameDevice != null) {
            Logger.debug(TAG, "RENAME for " + renameDevice.getGroupLabel());
        } else if (leftDevice != null && rightDevice != null) {
            Logger.debug(TAG, "CREATE for " + leftDevice.getGroupLabel() + " and " + rightDevice.getGroupLabel());
        } else {
            // With neither, the user gets a toast and is sent back to the previous screen.
            Toast.makeText(getActivity().getApplicationContext(),
                    R.string.Device_Missing, Toast.LENGTH_SHORT).show();

            proceedToPreviousScreen();
        }

        // A GroupException during these checks skips the prompt request.
        try {
            if (renameDevice != null) {
                boolean isAlexaSpeaker = renameDevice.isSpeakerEaAt(0);
                // && binds tighter than ||, so setDeviceSlot is tried for slot 0 only when slot 0
                // is EA, and slot 1 only if the slot 0 test failed; either success requests the
                // prompt.
                if (isAlexaSpeaker && controller.setDeviceSlot(renameDevice, 0) || renameDevice.isSpeakerEaAt(1) && controller.setDeviceSlot(renameDevice, 1)) {
                    showWorksWithAlexaDialog = true;
                }
            } else if (leftDevice != null && rightDevice != null) {
                // For a new pair the prompt is requested if either device has an EA device and the
                // controller reports it linked.
                if (leftDevice.hasAnyEaDevice() && controller.isDeviceLinked(leftDevice)
                        || rightDevice.hasAnyEaDevice() && controller.isDeviceLinked(rightDevice)) {
                    showWorksWithAlexaDialog = true;
                }
            }
        } catch (DeviceGroup.GroupException e) {
            // do nothing
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // restoreState needs the device fields, which onAttach has already set by the time
        // onCreate runs.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    /**
     * Keys must match those read in restoreState. The dialog keys record whether each dialog was
     * showing at the last pause, and a missing key reads back as false.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("loader_initialized", loaderInitialized);
        outState.putString("new_name", newName);

        // The on-resume request is saved apart from the two dialog-showing flags below;
        // restoreState reads it into the field and the others into locals.
        outState.putBoolean("show_works_with_alexa_dialog", showWorksWithAlexaDialog);
        outState.putBoolean("please_wait_dialog", progressDialogShowing);
        outState.putBoolean("works_with_alexa_dialog", worksWithAlexaDialogShowing);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView called");

        View view = inflater.inflate(R.layout.generic_fragment_edittext, container, false);


        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(buildNavigationIcon());
                // A colour of -1 leaves the title unchanged; otherwise a span recolours the whole
                // title.
                if (getActionBarTextColor() != -1) {
                    Spannable text = new SpannableString(actionBar.getTitle());
                    text.setSpan(new ForegroundColorSpan(getResources().getColor(getActionBarTextColor())), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    actionBar.setTitle(text);
                }
                if (hasActionBarSeparator()) {
                    actionBar.setBackgroundDrawable(createActionBarBackground());
                }
            }
        }

        titleView = (TextView)view.findViewById(butterknife.R.id.text);
        nameEdit = (EditText)view.findViewById(R.id.edittext);
        // Input is limited by the controller's device name filters.
        nameEdit.setFilters(controller.getDeviceNameFilters());
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        nameEdit.setHint(R.string.Enter_Name);

        ClearableEditTextHelper.setup(getContext(), nameEdit);

        // Prefills the trimmed label, the left device first and otherwise the rename device, and
        // selects it all so typing replaces it.
        if (leftDevice != null) {
            nameEdit.setText(leftDevice.getGroupLabel().trim());
            nameEdit.selectAll();
        } else if (renameDevice != null) {
            nameEdit.setText(renameDevice.getGroupLabel().trim());
            nameEdit.selectAll();
        }

        nameEdit.setOnKeyListener(keyListener);
        nameEdit.requestFocus();
        // Posted so ShowKeyboardRunnable runs later on the UI thread, after this view has been
        // returned and attached, not during onCreateView.
        nameEdit.post(new ShowKeyboardRunnable(this));

        nameEdit.addTextChangedListener(new NameTextWatcher(this));

        return view;
    }

    /**
     * Alexa rename path; newName and loaderInitialized are set before the loader starts so a save
     * in between lets restoreState start it again.
     */
    private void renameAlexaStereoPair(String newName, DeviceGroup stereoPairForRename) {
        Logger.debug(TAG, "renameStereoPair - name: " + newName +
            ", stereoPairForRename: " + stereoPairForRename.getGroupLabel());
        this.newName = newName;
        loaderInitialized = true;
        loadRequestId = new AtomicInteger(-1);

        getLoaderManager().initLoader(STEREO_RENAME_LOADER_ID, null, new RenameStereoPairLoaderCallbacks(this, newName, stereoPairForRename));
    }

    /**
     * Alexa support here means only that the group has any EA device, with no link check.
     */
    private boolean supportsAlexa(DeviceGroup device) {
        return device.hasAnyEaDevice();
    }

    /**
     * Shows Rename_Old_To_New filled with both names; it needs an attached activity.
     */
    void showRenamedToast(String oldName, String newName) {
        Toast.makeText(getActivity().getApplicationContext(),
                getString(R.string.Rename_Old_To_New, oldName, newName),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Call to change the name of an existing stereo pair device.
     *
     * @param newName the name to use for the new stereo pair.
     * @param stereoPairForRename the stereo pair to rename.
     */
    private void renameStereoPair(String newName, DeviceGroup stereoPairForRename) {
        Logger.debug(TAG, "renameStereoPair - name: " + newName +
                ", stereoPairForRename: " + stereoPairForRename.getGroupLabel());
        // Same state setup as the Alexa rename, but loadRequestId is left untouched and
        // StereoNameLoaderCallbacks runs under the shared rename id.
        this.newName = newName;
        loaderInitialized = true;
        getLoaderManager().initLoader(STEREO_RENAME_LOADER_ID, null, new StereoNameLoaderCallbacks(this, newName, stereoPairForRename));
    }

    /**
     * Call to create a stereo pair from two existing devices with optional leader device.
     *
     * @param newName the name to use for the new stereo pair
     * @param leftDevice that will be used as part of the stereo pair
     * @param rightDevice that will be used as part of the stereo pair
     * @param leader that will be used as the leader in 3PDA
     * @param secondDevice that will be used as the second device in 3PDA
     */
    private void createAlexaStereoPair(String newName, DeviceGroup leftDevice, DeviceGroup rightDevice,
                                       DeviceGroup leader, DeviceGroup secondDevice) {
        Logger.debug(TAG, "createAlexStereoPair - name: " + newName +
                ", leftDevice: " + leftDevice.getGroupLabel() + ", rightDevice: " + rightDevice.getGroupLabel());

        Logger.debug(TAG, "createAlexStereoPair - leadDevice: " + leader.getGroupLabel() +
                ", secondDevice: " + secondDevice.getGroupLabel());
        // newName and loaderInitialized are set before initLoader so restoreState can restart this
        // flow after recreation; loadRequestId starts at -1.
        this.newName = newName;
        loaderInitialized = true;
        loadRequestId = new AtomicInteger(-1);

        getLoaderManager().initLoader(STEREO_CREATE_LOADER_ID, null,
                new CreateStereoPairLoaderCallbacks2(this, newName, leftDevice, rightDevice, leader, secondDevice));
    }

    /**
     * Call to create a stereo pair from two existing devices without leader device.
     *
     * @param newName the name to use for the new stereo pair.
     * @param leftDevice that will be used as part of the stereo pair.
     * @param rightDevice that will be used as part of the stereo pair.
     */
    void createStereoPair(String newName, DeviceGroup leftDevice, DeviceGroup rightDevice) {
        Logger.debug(TAG, "createStereoPair - name: " + newName +
                ", leftDevice: " + leftDevice.getGroupLabel() + ", rightDevice: " + rightDevice.getGroupLabel());
        // Same state setup as the Alexa create except loadRequestId, with the leaderless callbacks
        // under the create id.
        this.newName = newName;
        loaderInitialized = true;

        getLoaderManager().initLoader(STEREO_CREATE_LOADER_ID, null,
                new CreateStereoPairWithoutLeaderLoaderCallbacks(this, newName, leftDevice, rightDevice));
    }

    /**
     * Both tests must pass for the Alexa rename; a pair with an EA device that is reported
     * unlinked, or whose link check throws, gets the plain rename.
     */
    void startRenameFlow(String newName, DeviceGroup stereoPairForRename) {
        boolean isAlexaDevice = supportsAlexa(stereoPairForRename);
        boolean isSupport3PDA = supports3pda(stereoPairForRename);

        if (isAlexaDevice && isSupport3PDA) {
            renameAlexaStereoPair(newName, stereoPairForRename);
        } else {
            Logger.debug(TAG, "No support Alex & 3PDA");
            renameStereoPair(newName, stereoPairForRename);
        }
    }

    /**
     * Returns the controller's linked state; a GroupException is printed and counts as not linked.
     */
    private boolean supports3pda(DeviceGroup device) {
        boolean isSupport3PDA = false;
        try {
            isSupport3PDA = controller.isDeviceLinked(device);
        } catch (DeviceGroup.GroupException e) {
            e.printStackTrace();
        }

        return isSupport3PDA;
    }
}
