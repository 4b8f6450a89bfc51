/*
 * Shows the update screen. It picks the title, description, icon and button actions from the
 * update manager's availability and from whether a surround update is in progress. onAttach caches
 * the controller and the local broadcast manager, onCreateView binds and sets up the views,
 * onResume re-targets the update button during a surround update, and onDestroyView unbinds. The
 * update button's listener calls startUpdate, which sends local broadcasts to navigate or shows a
 * warning dialog.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.surroundsound.SurroundSettings;
import com.solrovia.playfi.surroundsound.SurroundSoundState;
import com.solrovia.playfi.update.ExpansionFileChecker;
import com.solrovia.playfi.widget.ActionBarFragment;

public class UpdateAvailableFragment extends ActionBarFragment{

    /**
     * Filled by UpdateAvailableFragment_ViewBinding during onCreateView and set back to null by
     * unbind() in onDestroyView, so these views are null outside the view's lifetime.
     */
    ImageView mDownloadIconView;
    TextView mTitleView;
    TextView mDescriptionView;
    Button mUpdateButton;
    Button mSkipButton;

    /**
     * Returned by ButterKnife.bind. A second unbind() throws, so it must be unbound once per
     * onCreateView.
     */
    private Unbinder unbinder;

    /**
     * Reset to 0 on every onCreateView.
     */
    int updateState;
    /**
     * Package-private so SkipClickListener can send through it; null until onAttach.
     */
    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    private UpdateManager updateManager;
    /**
     * The shared controller instance; startUpdate asks it whether any devices are present.
     */
    private PlayFiController deviceManager;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super so that every bound view field is cleared together when the view goes
        // away.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        // With a surround update pending, the update button text depends on whether surround sound is configured.
        final boolean bIsUpdateInProgress = SurroundSettings.isUpdateInProgress();
        if(bIsUpdateInProgress){

            boolean bIsConfigured = SurroundSoundState.getInstance().isConfigured();
            if(bIsConfigured){
                mUpdateButton.setText(R.string.Surround_Settings);
            }else{
                mUpdateButton.setText(R.string.Surround_Disband_And_Update);
            }

            // Replaces the listener set in onCreateView. The configured flag is captured now, so a
            // change in surround state is picked up only on the next resume.
            mUpdateButton.setOnClickListener(new ConditionalNavigationClickListener(this, bIsConfigured));
        }
    }

    /*--------------------------------------------------------------------------------------------
    | Inherited Fragment lifecycle methods
    ----------------------------------------------------------------------------------------- */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("UpdateAvailableFragment", "onCreateView called");

        // Inflate with the settings theme
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Theme_Brandable_Settings);
        // Cloning keeps the original inflater's factories but swaps in the themed context, so the
        // inflated views resolve Theme_Brandable_Settings attributes.
        LayoutInflater themeAwareInflater = inflater.cloneInContext(contextThemeWrapper);

        // Inflate the layout for this fragment
        View view = themeAwareInflater.inflate(R.layout.update_fragment_download, container, false);

        // Must run before any view field below is used; it fills them from the inflated view and
        // throws if a required id is missing.
        unbinder = ButterKnife.bind(this, view);

        updateState = 0;
        updateManager = UpdateManager.getInstance();
        // Called with a null group; this one result decides both the texts and the button actions
        // below.
        UpdateAvailability2 updateType = updateManager.getUpdateAvailability((DeviceGroup) null);
        // Recovery is treated like mandatory: both hide Skip and title the bar as required.
        boolean bMandatoryUpdate = updateType == UpdateAvailability2.MANDATORY_UPDATE || updateType == UpdateAvailability2.RECOVERY_UPDATE;
        boolean bObsoleteUpdate = updateType == UpdateAvailability2.NO_LONGER_SUPPORTED;
        boolean bNolongerSupportedUpdateablePR5Utility = updateType == UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY;
        boolean bSurroundUpdate = SurroundSettings.isUpdateInProgress();

        Logger.verbose("UpdateAvailableFragment", "updateType: " + updateType + ", bMandatoryUpdate: " + bMandatoryUpdate + ", bObsoleteUpdate: " + bObsoleteUpdate + ", bSurroundUpdate: " + bSurroundUpdate + ", noLongerSupportedPr5Utility: " + bNolongerSupportedUpdateablePR5Utility);
        // Branches are tested in order, so a surround update wins over any availability type; for
        // example, NO_LONGER_SUPPORTED with a surround update still shows the surround texts. An
        // optional update matches no branch and keeps the layout's own text.
        if(bSurroundUpdate){
            // we have a surround download pending
            mTitleView.setText(R.string.Surround_Update);
            mTitleView.setVisibility(View.VISIBLE);
            mDescriptionView.setText(R.string.Surround_Sound_Disband_Explain);
        }else if (bObsoleteUpdate){
            mDownloadIconView.setVisibility(View.GONE);
            mDescriptionView.setText(getResources().getString(R.string.Update_PlayFi_Obsolete_Message));
        }else if (bNolongerSupportedUpdateablePR5Utility){
            mDownloadIconView.setVisibility(View.VISIBLE);
            mDownloadIconView.setImageResource(R.drawable.pr5_update_icon);
            mDescriptionView.setText(getResources().getString(R.string.Update_PlayFi_Obsolete_Message_Utility_Update));
        }else if (bMandatoryUpdate) {
            mDescriptionView.setText(getResources().getString(R.string.Update_PlayFi_Required_Verbose));
        }

        // Obsolete opens instructions and the utility case launches another app. Everything else
        // starts the update.
        if(bObsoleteUpdate){
            mUpdateButton.setText(getResources().getString(R.string.Update_Instructions));
            mUpdateButton.setOnClickListener(new UpdateInstructionsClickListener(this));
        }else if (bNolongerSupportedUpdateablePR5Utility){
            mUpdateButton.setText(getResources().getString(R.string.Download_App));
            mUpdateButton.setOnClickListener(new DownloadAppClickListener(this));
        }else{
            mUpdateButton.setOnClickListener(new UpdateClickListener(this));
        }
        mSkipButton.setOnClickListener(new SkipClickListener(this));
        // Skip stays visible only when none of the four conditions holds, such as for an optional
        // update.
        if(bMandatoryUpdate || bObsoleteUpdate || bNolongerSupportedUpdateablePR5Utility || bSurroundUpdate ){
            mSkipButton.setVisibility(View.GONE);
        }

        boolean playFiDebugBuild = false;
        try{
            ApplicationInfo appinfo = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), 0);
            // Non-zero only when FLAG_DEBUGGABLE is set; any failure in the lookup leaves the flag
            // false.
            playFiDebugBuild = (0 != (appinfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
        }catch(Exception e){
            Logger.error("UpdateAvailableFragment", "Error: " + e);
        }
        if(playFiDebugBuild) {
            // debuggable builds only: the download icon gets its own click listener
            mDownloadIconView.setOnClickListener(new UpdateClickListener2(this));
        }

        // Update title and toggle back button if applicable
        FragmentActivity activity = getActivity();
        // Only an AppCompatActivity exposes a support action bar; with any other host the bar is
        // left alone.
        if(activity instanceof AppCompatActivity){
            ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();

            if(actionBar != null){
                // Uses the same four conditions that hide Skip, so a "required" title always goes
                // with a screen that has no Skip button.
                if (bMandatoryUpdate || bObsoleteUpdate || bNolongerSupportedUpdateablePR5Utility || bSurroundUpdate) {
                    actionBar.setTitle(R.string.Update_Required);
                } else {
                    actionBar.setTitle(R.string.Update_Available);
                }
                // A transparent icon keeps the home area shown without drawing an icon.
                actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(getActivity(), android.R.color.transparent)));
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                // -1 means no color override. Any other value is treated as a color resource and
                // spans the whole title, which is why this runs after setTitle above.
                if(getActionBarTextColor() != -1){
                    Spannable spannable = new SpannableString(actionBar.getTitle());
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(getActionBarTextColor())), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    actionBar.setTitle(spannable);
                }
                // The background is replaced only when the base class reports a separator.
                if(hasActionBarSeparator()){
                    actionBar.setBackgroundDrawable(createActionBarBackground());
                }
            }
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug("UpdateAvailableFragment", "onAttach called");
        super.onAttach(context);

        // Both are set here, before onCreateView, and are later read by startUpdate and
        // SkipClickListener.
        deviceManager = PlayFiController.getInstance();
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    /**
     * Runs when the update button's listener fires. With no devices, it sends the
     * pop-to-ModuleFragment broadcast. Otherwise it checks expansion files if the app uses them,
     * reads the availability again, and either broadcasts the updater action or shows a dialog
     * saying the device has left the network.
     */
    final void startUpdate(){
        if(!deviceManager.hasDevices()) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
            intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
            // If the fragment was never attached, the broadcast is skipped and the click does
            // nothing.
            if(broadcastManager != null){
                broadcastManager.sendBroadcast(intent);
            }
        }else{
            // make sure that we are running with our expansion file, if application uses it
            boolean bIsUsingExpansionFile = getResources().getBoolean(R.bool.isPlayFiUsingExpansion);
            Logger.debug("UpdateAvailableFragment", "bIsUsingExpansionFile: " + bIsUsingExpansionFile);
            if(bIsUsingExpansionFile) {
                boolean expansionFilesDelivered = ExpansionFileChecker.areExpansionFilesValid(getActivity());
                Logger.debug("UpdateAvailableFragment", "expansionFilesDelivered: " + expansionFilesDelivered);
                if (!expansionFilesDelivered) {
                    showExpansionFileMissingDialog();
                    // Returns before availability is read, so no update starts while the
                    // missing-file dialog is up.
                    return;
                }
            }

            // Read again at click time rather than taken from onCreateView. If it is now
            // NO_UPDATE, the dialog below is shown instead of launching the updater.
            UpdateAvailability2 updateType = updateManager.getUpdateAvailability((DeviceGroup) null);
            if(updateType != UpdateAvailability2.NO_UPDATE) {
                // launch the updater
                Intent mIntent = new Intent();
                mIntent.setAction("com.solrovia.playfi.speaker.ui.update.update_playfi_device_software_fragment");
                broadcastManager.sendBroadcast(mIntent);
            }else{
                FragmentActivity activity = getActivity();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setIcon(R.drawable.warning_icon_yellow);
                builder.setTitle(R.string.No_Devices_Detected);
                builder.setMessage(R.string.The_device_needing_an_update_no_longer_on_network);
                builder.setPositiveButton(android.R.string.ok, new PopToModuleClickListener(this));
                builder.show();
            }
        }
    }

    /**
     * Shown only from startUpdate when validation fails; its OK button is handled by a
     * DisableAndPopClickListener for this fragment.
     */
    private void showExpansionFileMissingDialog(){
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.warning_icon_yellow);
        builder.setTitle(R.string.Expansion_File_Missing);
        builder.setMessage(R.string.Expansion_File_Missing_Verbose);
        builder.setPositiveButton(android.R.string.ok, new DisableAndPopClickListener(this));
        builder.show();
    }



}
