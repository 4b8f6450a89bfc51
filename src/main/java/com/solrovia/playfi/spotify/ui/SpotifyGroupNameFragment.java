/*
 * Screen for naming a new Spotify speaker group or renaming an existing one. onAttach reads the
 * group to rename from the arguments, and onCreateView and onActivityCreated set up the name field
 * and its listeners. Those listeners either forward a new name by broadcast or call startRename.
 * The rename runs through loader 1003 while a progress dialog is shown. loaderInitialized and
 * newName are saved, so a recreated fragment restarts an unfinished rename and restores whichever
 * dialog was showing.
 */
package com.solrovia.playfi.spotify.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ServiceAccount;
import com.solrovia.playfi.widget.ResultCachingLoader;

public class SpotifyGroupNameFragment extends Fragment {

    static String TAG = "com.solrovia.playfi.spotify";

    static String LOG_PREFIX = "SpotifyGroupNameFragment - ";

    /**
     * Non-null only while a progress dialog exists; onSaveInstanceState reads its showing state.
     */
    private ProgressDialog progressDialog;

    /**
     * Rename failure alert, kept so it can be replaced, dismissed on destroy and saved.
     */
    private androidx.appcompat.app.AlertDialog failedDialog;

    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;

    PlayFiController controller;

    /**
     * Set in onAttach and cleared in onDestroy. onDestroyView still uses it, which relies on
     * onDestroyView running before onDestroy.
     */
    Activity activity;

    EditText nameEdit;

    TextView hintView;

    // Group to rename
    ServiceAccount groupToRename;

    // Whether or not the user is currently renaming a group
    boolean renaming;

    // Whether or not the loader has been initialized
    boolean loaderInitialized;

    // The new group name
    private String newName;

    /**
     * Does nothing when no dialog is shown. Nulling the field keeps onSaveInstanceState() from saving a state for a
     * dismissed dialog.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    final void showProgressDialog() {
        // Any earlier dialog is dismissed first, so repeated calls leave at most one progress
        // dialog open.
        dismissProgressDialog();

        final ProgressDialog pwDialog = new ProgressDialog(activity);
        pwDialog.setMessage(getString(R.string.Please_Wait));
        pwDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so back presses and outside touches do not close it. It stays until
        // onLoadFinished or onDestroy dismisses it.
        pwDialog.setCancelable(false);
        pwDialog.setOnKeyListener(new ProgressDialogKeyListener(this));

        progressDialog = pwDialog;
        progressDialog.show();
    }

    final void showRenameFailedDialog() {
        if (failedDialog != null) {
            failedDialog.dismiss();
            failedDialog = null;
        }

        final FragmentActivity fragmentActivity = getActivity();

        final androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder =
                new androidx.appcompat.app.AlertDialog.Builder(fragmentActivity);

        alertDialogBuilder.setMessage(R.string.Operation_Failed);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setOnKeyListener(new RenameFailedKeyListener(this));
        // A null listener means OK only closes the dialog.
        alertDialogBuilder.setPositiveButton(R.string.OK, null);
        failedDialog = alertDialogBuilder.create();
        failedDialog.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both dialogs are dismissed here so they do not outlive the fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (failedDialog != null) {
            failedDialog.dismiss();
            failedDialog = null;
        }

        activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Flags 0 closes the keyboard opened by ShowKeyboardRunnable. The null check covers the
        // case where onCreateView never set nameEdit.
        final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (null != nameEdit) {
            inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        Logger.debug(TAG, LOG_PREFIX + "onActivityCreated called");
        super.onActivityCreated(savedInstanceState);
        // When renaming, the hint shows the current group name; a new group gets the generic
        // prompt.
        if (groupToRename != null) {
            nameEdit.setHint(groupToRename.getName());
        } else {
            nameEdit.setHint(R.string.Name_Spotify_Group);
        }
        nameEdit.setFilters(PlayFiController.getInstance().getInputFilters());
        // The field takes plain text without suggestions, limited by the controller's input
        // filters.
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        nameEdit.setOnKeyListener(new GroupNameKeyListener(this));
        nameEdit.setOnTouchListener(new GroupNameTouchListener(this));
        // Focus is cleared now and requested again by the posted runnable, which runs on the UI
        // thread after this callback returns.
        nameEdit.clearFocus();
        // start a runnable on the underlying view state to show the soft keyboard
        final View updatedView = getView();
        if (updatedView != null) {
            updatedView.post(new ShowKeyboardRunnable(this));
        }

        nameEdit.addTextChangedListener(new GroupNameTextWatcher(this));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);
        // Restore instance attributes
        if (savedInstanceState != null) {
            newName = savedInstanceState.getString("new_name");
            loaderInitialized = savedInstanceState.getBoolean("loader_initialized");

            // A rename is restarted only when the saved flag was set and both the group and the
            // new name are known, as when the fragment is recreated during a rename.
            if (loaderInitialized && (groupToRename != null) && (newName != null)) {
                Logger.debug(TAG, "onCreate - RENAME for " + groupToRename.getName());
                startRename(groupToRename, newName);
            }

            final boolean bWarning = savedInstanceState.getBoolean("please_wait_dialog", false);
            final boolean bFailed = savedInstanceState.getBoolean("rename_failed_dialog", false);

            // At most one dialog is restored, and the progress dialog wins if both flags were
            // saved as true.
            if (bWarning) {
                showProgressDialog();
            } else if (bFailed) {
                showRenameFailedDialog();
            }

        }
        Logger.verbose(TAG, LOG_PREFIX + "mbRenaming: " + renaming + ", mGroupToRename: " + groupToRename + ", mNewName: " + newName
                + ", mbLoaderInitialized: " + loaderInitialized);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Save instance attributes
        outState.putSerializable("new_name", newName);
        outState.putBoolean("loader_initialized", loaderInitialized);

        if (progressDialog != null) {
            outState.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }

        if (failedDialog != null) {
            outState.putBoolean("rename_failed_dialog", failedDialog.isShowing());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(final Activity activity) {
        Logger.debug(TAG, "onAttach [" + this + "]");
        super.onAttach(activity);
        this.activity = activity;
        // The fragment's listeners reach controller and broadcastManager through these fields.
        controller = PlayFiController.getInstance();
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity);
        // renaming is reset on every attach and becomes true only when the arguments hold a group.
        // Without arguments the fragment names a new group.
        renaming = false;

        groupToRename = null;

        final Bundle args = getArguments();

        if (args != null) {
            groupToRename = (ServiceAccount) args.getSerializable("com.solrovia.playfi.spotify.spotify_group_rename_serializable_arg");
        }

        if (groupToRename != null) {
            renaming = true;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Logger.debug(TAG, LOG_PREFIX + "onCreateView called");
        final View view = inflater.inflate(R.layout.generic_fragment_edittext, container, false);

        // hintView is the view GroupNameTextWatcher shows or hides after edits.
        hintView = (TextView) view.findViewById(butterknife.R.id.text);
        nameEdit = (EditText) view.findViewById(R.id.edittext);

        final Activity activity = this.activity;

        // The action bar is configured only for AppCompatActivity hosts that have one; other hosts
        // keep their own bar.
        if (activity instanceof AppCompatActivity) {
            final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.Spotify_Speaker_Groups);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                // The up indicator combines the theme's small back arrow with the Spotify action
                // bar icon.
                actionBar.setHomeAsUpIndicator(AppSession.combineImages(getResources(),
                		AppSession.getThemeResourceId(activity, R.attr.ic_arrow_back_small), R.drawable.spotify_ab_icon));
            }
        }

        return view;
    }

    /**
     * Starts the asynchronous group rename through a ResultCachingLoader.
     *
     * @param group   group to be renamed
     * @param newName the new name
     */
    void startRename(final ServiceAccount group, final String newName) {
        // Set before the loader starts, so a save during the rename brings it back in onCreate(). Id 1003
        // must match the id RenameLoaderCallbacks uses on finish.
        loaderInitialized = true;
        this.newName = newName;
        // If a loader already exists under id 1003, initLoader reuses it and hands its result to
        // these new callbacks instead of starting another rename.
        getLoaderManager().initLoader(1003, null, new RenameLoaderCallbacks(this, group, newName));
    }

    /**
     * Background loader for one rename. It passes the captured group and name to the controller
     * and reports the outcome as a Boolean.
     */
    static class RenameAsyncTaskLoader extends ResultCachingLoader<Boolean> {

        private final ServiceAccount group;

        private final String newName;

        RenameAsyncTaskLoader(Context context, ServiceAccount group, String newName) {
            super(context);
            this.group = group;
            this.newName = newName;
        }

        @Override
        public Boolean loadInBackground() {
            boolean result = false;

            try {
                // A GroupException leaves result false, which onLoadFinished turns into the
                // failure dialog; other exceptions are not caught here.
                result = PlayFiController.getInstance().negotiateFormatName(group, newName, 30);
            } catch (DeviceGroup.GroupException e) { // Do nothing
            }

            return result;
        }

        @Override
        public String getLogTag() {
            return "SpotifyGroupRenameAsyncTaskLoader";
        }
    }
}
