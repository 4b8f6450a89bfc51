/*
 * Hosts the flow that sets up a newly placed widget: it loads the presets, lets the user pick one,
 * adjust its settings, name it and confirm. onCreate reads the widget id and defaults the result
 * to RESULT_CANCELED. It registers a local broadcast receiver for the actions the fragments send,
 * then starts a loader whose result is re-broadcast rather than shown directly. Each full screen
 * is a fragment placed in one container and pushed on the back stack under its own tag, so
 * popBackStackTo and deliverPresetResult can find screens by tag; the volume and repeat-mode
 * settings open as dialogs instead. The loader flag and the visibility of the progress dialog
 * survive recreation through the saved-state bundle.
 */
package com.solrovia.playfi.appwidget.first.ui;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.appwidget.WidgetStateManager;
import com.solrovia.playfi.appwidget.first.loader.PresetListLoader;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.hardwarepreset.data.PresetChangeListener;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.ui.PresetSettingsFragment;
import com.solrovia.playfi.preset.ui.RepeatModeDialogFragment;
import com.solrovia.playfi.preset.ui.SingleSpeakerSettingsFragment;
import com.solrovia.playfi.preset.ui.SpeakersSettingsFragment;
import com.solrovia.playfi.preset.ui.VolumeOverrideDialogFragment;
import com.solrovia.playfi.sdk.controller.RepeatMode;

import java.util.ArrayList;

/**
 * Receives the preset list from PresetListLoader through the LoaderCallbacks methods below.
 */
public class FirstPlayFiAppWidgetConfigActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<ArrayList<PresetRecord>> {

    //region --- Members ---
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private FragmentManager fragmentManager;

    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver intentReceiver;

    /**
     * One loader id is used for initLoader and destroyLoader so both refer to the same loader.
     */
    private static final int LOADER_ID = 4001;
    /**
     * True from initLoader until onLoadFinished; saved across recreation so an unfinished load is
     * re-attached in onRestoreInstanceState.
     */
    private boolean loaderInitialized;

    /**
     * Null whenever no dialog exists; created on demand by showProgressDialog and nulled on
     * dismissal.
     */
    private ProgressDialog progressDialog;

    /**
     * Saved-state keys, written in onSaveInstanceState and read in onRestoreInstanceState.
     */
    private static final String TAG_PLEASE_WAIT_DIALOG = "please_wait_dialog";
    private static final String TAG_LOADER_INITIALIZED = "loader_initialized";
    //endregion

    //region --- Fragment methods ---

    final void showChoosePreset(ArrayList<PresetRecord> presetDataList){
        // Initialize fragment
        Fragment fragment = new ChoosePresetFragment();

        // Create fragment arguments with preset data
        Bundle arguments = new Bundle();
        // The same key is used in onLoadFinished when the loaded list is broadcast.
        arguments.putSerializable("com.solrovia.playfi.appwiget.first.ui.intent_extra_preset_data_list", presetDataList);
        fragment.setArguments(arguments);

        // This tag is also the back-stack name onBackPressed checks before leaving the activity,
        // and the one that deliverPresetResult and the settings screen's pop argument refer to.
        showFragment(fragment, "ChoosePresetFragment");
    }

    final void showSingleSpeakerSettings(PresetRecord presetData){
        // Initialize fragment
        Fragment fragment = new SingleSpeakerSettingsFragment();

        // Create fragment arguments with preset data
        Bundle arguments = new Bundle();
        arguments.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", presetData);
        fragment.setArguments(arguments);

        showFragment(fragment, "preset.ui.SettingsSingleSpeakerFragment");
    }

    final void showPresetSettings(PresetRecord presetData){
        // Initialize fragment
        Fragment fragment = new PresetSettingsFragment();

        // Create fragment arguments with preset data
        Bundle arguments = new Bundle();
        arguments.putSerializable("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra", presetData);
        // The widget flag is set, and the pop tag names the preset list screen as the return
        // point.
        arguments.putBoolean("com.solrovia.playfi.appwiget.first.ui.intent_extra_widget", true);
        arguments.putString("com.solrovia.playfi.appwiget.pop_tag_arg", "ChoosePresetFragment");
        fragment.setArguments(arguments);

        showFragment(fragment, "preset.ui.PresetSettingsFragment");
    }

    final void showNameFragment(final int appWidgetId){
        // Initialize fragment
        Fragment fragment = new NameFragment();

        // Create fragment arguments with the widget id
        Bundle arguments = new Bundle();
        // Both keys match those NameFragment reads in onAttach; it falls back to the same pop tag
        // if that argument is missing.
        arguments.putInt("appWidgetId", appWidgetId);
        arguments.putString("com.solrovia.playfi.appwiget.pop_tag_arg", "CreateWidgetFragment");
        fragment.setArguments(arguments);

        showFragment(fragment, "NameWidgetFragment");
    }

    final void showSpeakersSettings(PresetRecord presetRecord,
                                            HardwarePresetData hardwarePresetData,
                                            PresetChangeListener presetChangeListener){
        // Initialize fragment
        Fragment fragment = new SpeakersSettingsFragment();

        // Create fragment arguments and set preset data as extra.
        Bundle arguments = new Bundle();
        // The change listener goes in as a Serializable, so its type must be Serializable for
        // putSerializable to accept it.
        arguments.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", presetRecord);
        arguments.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", hardwarePresetData);
        arguments.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback", presetChangeListener);
        fragment.setArguments(arguments);

        showFragment(fragment, "preset.ui.SettingsSpeakersFragment");
    }

    /**
     * Dialogs are shown through the fragment manager directly rather than through showFragment, so
     * they get no slide transition and no back-stack tag from it.
     */
    final void showVolumeOverrideSettings(PresetRecord presetData,
                                                  HardwarePresetData hardwarePresetData,
                                                  PresetChangeListener presetChangeListener){
        // Initialize the instance of the dialog fragment
        VolumeOverrideDialogFragment fragment = new VolumeOverrideDialogFragment();

        // Create fragment arguments with preset data
        Bundle arguments = new Bundle();
        arguments.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", presetData);
        arguments.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", hardwarePresetData);
        arguments.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback", presetChangeListener);
        fragment.setArguments(arguments);

        // Show the dialog
        fragment.show(fragmentManager, "preset.ui.SettingsVolumeOverrideDialogFragment");
    }

    final void showRepeatModeSettings(long identifier,
                                                RepeatMode repeatMode,
                                                HardwarePresetData hardwarePresetData,
                                                PresetChangeListener presetChangeListener){
        // Initialize the instance of the dialog fragment
        RepeatModeDialogFragment fragment = new RepeatModeDialogFragment();

        // Create fragment arguments with repeat mode data
        Bundle arguments = new Bundle();
        // The repeat-mode dialog takes an identifier and the current mode instead of a whole
        // preset record.
        arguments.putLong("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.identifier_extra", identifier);
        arguments.putSerializable("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.repeat_mode_extra", repeatMode);
        arguments.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", hardwarePresetData);
        arguments.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback", presetChangeListener);
        fragment.setArguments(arguments);

        // Show the dialog
        fragment.show(fragmentManager, "preset.ui.SettingsRepeatModeDialogFragment");
    }

    /**
     * Shared by every full-screen step. The fragment replaces whatever is in R.id.container and is
     * pushed on the back stack under the same tag it is added with, so a later
     * popBackStackImmediate(tag, 0) can return to it.
     */
    private void showFragment(Fragment fragment, String tag){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        TransitionUtils.applyFragmentTransition(transaction,
                TransitionUtils.TransitionType.SLIDE_RIGHT,
                TransitionUtils.TransitionType.SLIDE_LEFT);
        transaction.replace(R.id.container, fragment, tag);
        transaction.addToBackStack(tag);
        // 0 is FragmentTransaction.TRANSIT_NONE, so no standard transition is added on top of the
        // ones applied above.
        transaction.setTransition(0);
        transaction.commit();
    }

    final void showCreateWidget(PresetRecord presetData, int appWidgetId){
        // Initialize fragment
        Fragment fragment = new CreateWidgetFragment();

        // Create fragment arguments with preset data
        Bundle arguments = new Bundle();
        // Keys match those read by CreateWidgetFragment.onAttach.
        arguments.putSerializable("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra", presetData);
        arguments.putInt("appWidgetId", appWidgetId);
        fragment.setArguments(arguments);

        showFragment(fragment, "CreateWidgetFragment");
    }

    final void popBackStackTo(String tag){
        // With only one entry nothing is popped, so the container is never emptied. Otherwise the
        // entries above the tagged one are removed and it stays on top: a stack of
        // ChoosePresetFragment, CreateWidgetFragment and NameWidgetFragment popped to
        // CreateWidgetFragment keeps the first two.
        if(fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStackImmediate(tag, 0);
        }
    }

    final void deliverPresetResult(String targetFragmentTag, Intent data){
        // The result is dropped when no fragment with that tag exists, and any tag other than
        // ChoosePresetFragment is ignored.
        Fragment f = fragmentManager.findFragmentByTag(targetFragmentTag);
        if(f != null) {
            switch (targetFragmentTag){
                case "ChoosePresetFragment":
                    // The returned preset is taken out of the list held by the preset chooser.
                    PresetRecord presetData = (PresetRecord) data.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_preset");
                    ((ChoosePresetFragment) f).removePreset(presetData);
                    break;
                default:
                    break;
            }
        }
    }


    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The activity layout must contain R.id.toolbar; without it onCreate fails here.
        if (toolbar == null) {
            throw new IllegalArgumentException("toolbar is not declared in this layout");
        } else {
            setSupportActionBar(toolbar);
        }
    }
    //endregion

    //region --- Loader Manager methods ---

    @Override
    public void onBackPressed() {
        // Backing out of the preset list, the first screen, finishes the activity while the result
        // is still RESULT_CANCELED. On any deeper screen only the default handling runs and pops
        // one entry.
        if(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount()-1).getName().equals("ChoosePresetFragment")){
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public Loader<ArrayList<PresetRecord>> onCreateLoader(int id, Bundle args) {
        // The wait dialog stays up until onLoadFinished dismisses it.
        showProgressDialog();
        return (new PresetListLoader(this));
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<PresetRecord>> loader, ArrayList<PresetRecord> data) {
        dismissProgressDialog();
        // The flag is cleared and the loader destroyed so a later recreation neither re-attaches
        // it nor receives the same list again.
        loaderInitialized = false;
        getSupportLoaderManager().destroyLoader(LOADER_ID);

        Intent intent = new Intent();
        // The list is not shown here: it is sent to this activity's own receiver, which onCreate
        // registers for this action.
        intent.setAction("com.solrovia.playfi.appwiget.first.ui.choose_preset_fragment");
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.appwiget.first.ui.intent_extra_preset_data_list", data);
        intent.putExtras(bundle);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Logger.debug("FirstPlayFiAppWidgetConfigActivity", "onLoaderReset called");
    }

    //endregion

    //region --- Activity Lifecycle methods ---

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so back does not hide the dialog during loading; key events go to
            // SearchKeyDismissListener instead.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new SearchKeyDismissListener(this));
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }

        progressDialog.show();
    }

    private void dismissProgressDialog(){
        if(progressDialog != null) {
            progressDialog.dismiss();
            // Nulling means the next showProgressDialog builds a new dialog, and
            // onSaveInstanceState records no visible dialog.
            progressDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.first_widget_configure_activity);
        setUpToolbar();

        enableDebugLogging(this);

        //Create widget state manager and initialize it
        WidgetStateManager.getInstance().initPlayer(this);
        // The widget state store is set up before any fragment reads or writes preset names
        // through it.
        WidgetStateManager.getInstance().initStore(this);

        // Fragment manager used for all fragment transactions of this activity
        fragmentManager = getSupportFragmentManager();

        // Sets the result to CANCELED. This causes the widget host to cancel the launch if the user
        // backs out
        setResult(RESULT_CANCELED);

        // Extract the widget ID that hosted this activity from the Intent
        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            // The id is absent when the activity is launched without the widget extra, which
            // leaves INVALID_APPWIDGET_ID.
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If for whatever reason the app widget ID is invalid, close this activity
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // finish() does not return from onCreate; the receiver and the loader below are still
            // set up.
            finish();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.appwiget.first.ui.choose_preset_fragment");
        intentFilter.addAction("com.solrovia.playfi.appwiget.first.ui.create_widget_fragment");
        intentFilter.addAction("com.solrovia.playfi.appwiget.first.ui.name_fragment");
        intentFilter.addAction("com.solrovia.playfi.appwiget.first.ui.preset_settings_fragment");
        intentFilter.addAction("com.solrovia.playfi.appwiget.first.ui.preset_settings_repeat_mode_dialog_fragment");
        intentFilter.addAction("com.solrovia.playfi.appwiget.first.ui.preset_settings_single_speaker_fragment");
        intentFilter.addAction("com.solrovia.playfi.appwiget.first.ui.preset_settings_speakers_fragment");
        intentFilter.addAction("com.solrovia.playfi.appwiget.first.ui.preset_settings_volume_override_dialog_fragment");
        // Every action the fragments broadcast must be listed here or the receiver never sees it;
        // this list includes the delivery sent by onLoadFinished.
        intentFilter.addAction("com.solrovia.playfi.appwiget.pop_to_specified_tag");

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intentReceiver = new ConfigActivityReceiver(this);
        // Registered with the local manager, so only broadcasts sent within this app process reach
        // the receiver; it is unregistered in onDestroy.
        localBroadcastManager.registerReceiver(intentReceiver, intentFilter);

        // On a fresh start the load always begins; after recreation, onRestoreInstanceState
        // restarts it only if it was still running.
        if (savedInstanceState == null) {
            loaderInitialized = true;
            getSupportLoaderManager().initLoader(LOADER_ID, null, this);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Check if the loader is initialized in the previous session and re-initialize it
        loaderInitialized = savedInstanceState.getBoolean(TAG_LOADER_INITIALIZED);
        if(loaderInitialized){
            // initLoader reconnects to a loader the loader manager kept across recreation instead
            // of starting another.
            getSupportLoaderManager().initLoader(LOADER_ID, null, this);
        }

        // Check if the progress dialog was present in the previous session and show it
        boolean shouldShowPleaseWaitDialog = savedInstanceState.getBoolean(TAG_PLEASE_WAIT_DIALOG, false);
        if(shouldShowPleaseWaitDialog){
            showProgressDialog();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle state){
        super.onSaveInstanceState(state);
        // Save the loader initialization state
        state.putBoolean(TAG_LOADER_INITIALIZED, loaderInitialized);

        // Save the progress dialog visibility
        if(progressDialog != null){
            state.putBoolean(TAG_PLEASE_WAIT_DIALOG,progressDialog.isShowing());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // localBroadcastManager is null if onCreate stopped before registration, for example when
        // the toolbar check threw.
        if(localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(intentReceiver);
        }

        // Dismissing before the window goes away avoids a leaked-window error when the activity is
        // destroyed mid-load.
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //endregion

    //region --- Miscellaneous ---

    private void enableDebugLogging(Context context) {
        // Enable logging if app is debuggable
        PackageManager pm = context.getPackageManager();
        // Stays 0 if the package lookup fails, which reads as not debuggable.
        int info = 0;
        try {
            info = pm.getApplicationInfo(context.getPackageName(), 0).flags;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Masks the flags down to FLAG_DEBUGGABLE; any non-zero result means the build is
        // debuggable.
        boolean debuggable = (0 != (info &= ApplicationInfo.FLAG_DEBUGGABLE));
        if (debuggable) {
            Logger.setEnabled(true);
            Logger.setFileLoggingEnabled(true);
        }
    }

    //endregion

}
