/*
 * Screen with one text field for naming a new speaker group or renaming an existing one. onAttach
 * reads an optional group from the arguments and sets renaming when there is one.
 * GroupNameKeyListener checks the name on Enter and either calls startRename or broadcasts the
 * name for a new group. startRename runs loader 2003 through RenameLoaderCallbacks, which shows
 * the progress dialog and clears loaderInitialized when done. pendingName, loaderInitialized and
 * whether the dialog was showing are saved with instance state, and onCreate uses them to resume
 * an unfinished rename.
 */
package com.solrovia.playfi.speaker.group.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.ActionBarFragment;
import com.solrovia.playfi.widget.ClearableEditTextHelper;

public class GroupNameFragment extends ActionBarFragment {

    /**
     * Name being applied by the current rename, saved so a recreated fragment can restart it.
     */
    private String pendingName;
    LocalBroadcastManager broadcastManager;
    PlayFiController controller;
    DeviceGroup2 groupToRename;
    /**
     * True only when the arguments held a group, and it decides between renaming and creating.
     */
    boolean renaming;
    /**
     * Set by startRename and cleared when the rename loader finishes. A true value in saved state
     * makes onCreate restart the rename.
     */
    boolean loaderInitialized;
    EditText nameEditText;
    private ProgressDialog progressDialog;

    /**
     * Nulls the field after dismissing, so repeated calls do nothing and onSaveInstanceState
     * records no dialog state.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private Drawable createNavigationIcon() {
        Context themedContext = getContext();
        Drawable arrowBackSmall = AppSession.combineImages(getResources(), AppSession.getThemeResourceId(themedContext, R.attr.ic_arrow_back_small), R.drawable.ic_settings_speaker_groups);
        Drawable overFlowDrawable = DrawableCompat.wrap(arrowBackSmall.mutate());
        DrawableCompat.setTint(overFlowDrawable, ContextCompat.getColor(themedContext, R.color.modular_menu_icon_color));

        return overFlowDrawable;
    }

    /**
     * Any earlier dialog is dismissed first, so at most one is held. It cannot be cancelled, so it
     * stays up until dismissProgressDialog runs when the rename finishes or the fragment is
     * destroyed.
     */
    final void showProgressDialog() {
        dismissProgressDialog();

        FragmentActivity activity = getActivity();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new PleaseWaitKeyListener(this));
        progressDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentActivity activity = getActivity();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field is null if the view was never created. The keyboard is hidden so it does not
        // stay open once the view is gone.
        if (nameEditText != null) {
            inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        controller = PlayFiController.getInstance();
        broadcastManager = LocalBroadcastManager.getInstance(context);
        renaming = false;
        groupToRename = null;

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing bundle or a null entry leaves groupToRename null and the fragment in
            // create mode.
            groupToRename = (DeviceGroup2) bundle.getSerializable("com.solrovia.playfi.speaker.playfi_group_rename_serializable_arg");
        }

        if (groupToRename != null) {
            renaming = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("PlayFiGroupNameFragment", "onCreate [" + this + "]");

        super.onCreate(savedInstanceState);

        // onAttach has already run by now, so groupToRename is known when deciding whether to
        // restart a rename.
        if (savedInstanceState != null) {
            pendingName = savedInstanceState.getString("new_name");
            loaderInitialized = savedInstanceState.getBoolean("loader_initialized");
            // The rename restarts only if it was running when state was saved and a name was
            // recorded. An empty name leaves nothing to resume.
            if (loaderInitialized && org.apache.commons.lang3.StringUtils.isNotEmpty(pendingName)) {
                if (groupToRename != null) {
                    Logger.debug("PlayFiGroupNameFragment", "onCreate - RENAME for " + groupToRename.getGroupName());
                    startRename(groupToRename, pendingName);
                }
            }

            // The flag defaults to false because onSaveInstanceState writes it only when a dialog
            // object existed.
            if (savedInstanceState.getBoolean("please_wait_dialog", false)) {
                showProgressDialog();
            }
        }

        Logger.verbose("PlayFiGroupNameFragment", "onCreate - mbRenaming: " + renaming + ", mGroupToRename: " + groupToRename
                + ", mNewName: " + pendingName + ", mbLoaderInitialized: " + loaderInitialized);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("new_name", pendingName);
        outState.putBoolean("loader_initialized", loaderInitialized);
        if (progressDialog != null) {
            outState.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("PlayFiGroupNameFragment", "onCreateView called");
        FragmentActivity activity = getActivity();
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.Theme_Brandable_Groups);
        // Inflating through a cloned inflater applies the groups theme to this layout alone.
        View layout = inflater.cloneInContext(contextThemeWrapper).inflate(R.layout.generic_fragment_edittext, container, false);
        nameEditText = (EditText) layout.findViewById(R.id.edittext);
        ClearableEditTextHelper.setup(getContext(), nameEditText);

        final FragmentActivity host = getActivity();
        if (host instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) host).getSupportActionBar();
            if (bar != null) {
                String title;
                // The title shows the name of the group being renamed, or a generic heading when a
                // group is being created.
                if (groupToRename != null) {
                    title = groupToRename.getGroupName();
                } else {
                    title = getString(R.string.Speaker_Groups);
                }

                Spannable actionBarTitle = new SpannableString(title);

                int settingsActionBarTextColor = getResources().getColor(R.color.settings_action_bar_text_color);
                ForegroundColorSpan textColorSpan = new ForegroundColorSpan(settingsActionBarTextColor);

                // The colour span covers the whole title, from index 0 to its length.
                actionBarTitle.setSpan(textColorSpan, 0, actionBarTitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                bar.setTitle(actionBarTitle);
                bar.setDisplayShowHomeEnabled(true);
                bar.setDisplayHomeAsUpEnabled(true);
                bar.setDisplayShowTitleEnabled(true);
                bar.setHomeAsUpIndicator(createNavigationIcon());

                if (hasActionBarSeparator()) {
                    bar.setBackgroundDrawable(createActionBarBackground());
                }
            }
        }

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug("PlayFiGroupNameFragment", "onActivityCreated called");
        super.onActivityCreated(savedInstanceState);

        nameEditText.setHint(R.string.Name_Speaker_Group);
        // Input filters come from the controller, so every group name typed here gets the same
        // limits.
        nameEditText.setFilters(PlayFiController.getInstance().getFilters());
        nameEditText.setOnKeyListener(new GroupNameKeyListener(this));
        // Focus is dropped here and requested again by the posted runnable, which also shows the
        // keyboard later on the main thread's queue, once the view is attached.
        nameEditText.clearFocus();

        View view = getView();
        if (view != null) {
            view.post(new GroupNameShowKeyboardRunnable(this));
        }
    }

    void startRename(DeviceGroup2 group, String newName) {
        // Both fields are set before the loader starts, so a state save during the rename records
        // enough for onCreate to resume it.
        loaderInitialized = true;
        pendingName = newName;

        LoaderManager loaderManager = getLoaderManager();
        // initLoader reuses a loader already registered under id 2003. RenameLoaderCallbacks
        // destroys it on finish, so the next rename gets a new one.
        loaderManager.initLoader(2003, null, new RenameLoaderCallbacks(this, group, newName));
    }
}
