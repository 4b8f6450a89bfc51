package com.solrovia.playfi.vtuner.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.TuneInContentType;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackStateListener;
import com.solrovia.playfi.sdk.vtuner.ErrorReporter;
import com.solrovia.playfi.sdk.vtuner.VTunerErrorCode;
import com.solrovia.playfi.sdk.vtuner.VTunerFacade;
import com.solrovia.playfi.vtuner.viewmodel.VtunerRetainedState;
import com.solrovia.playfi.vtuner.ui.nowplaying.PodcastNowPlayingFragment;
import com.solrovia.playfi.vtuner.ui.nowplaying.RadioNowPlayingFragment;
import com.solrovia.playfi.vtuner.ui.nowplaying.VtunerNowPlayingFragment;
import com.solrovia.playfi.vtuner.ui.nowplaying.VtunerNowPlayingLoadingFragment;
import com.solrovia.playfi.vtuner.ui.search.FullSearchResultFragment;
import com.solrovia.playfi.vtuner.ui.search.SearchFragment2;
import com.solrovia.playfi.widget.BaseSearchFragment;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;
import com.solrovia.playfi.widget.SelectableItem;
import com.solrovia.playfi.widget.Toggleable;

import java.util.ArrayList;

/**
 * <p>
 *     VtunerActivity extends {@link PlayFiAppCompatActivityWithMasterVolume} and acts as a container for VTuner.
 *     This activity includes VTuner Radio as well as VTuner Podcast. The {@link PlayFiAppCompatActivityWithMasterVolume}
 *     base includes the footer needed to control playback.
 * </p>
 *
 */

public class VtunerActivity extends PlayFiAppCompatActivityWithMasterVolume implements PlaybackStateListener
{
    LocalBroadcastManager localBroadcastManager;
    private VTunerFacade vtunerManager;
    FragmentManager fragmentManager;
    private AppSession appManager;
    /**
     * Set true in onResume and false in onPause, so it holds only between the two callbacks.
     */
    boolean resumed;
    private BroadcastReceiver navigationReceiver;
    private boolean favoritesAvailable;
    private RuntimePermissionsHelper permissionHelper;

    private static final String TAG = "VTunerActivity";


    @Override
    protected void handleLaunchIntent(){
        super.handleLaunchIntent();

        // Acquire the Intent

        Intent intent = getIntent();
        // Each handled extra is reset to false on the intent, so a later read of the same intent
        // does not repeat its action.
        final boolean showErrDialog = intent.getBooleanExtra("VtunerLaunchedErrorDialogExternally", false);
        final boolean showPlayingScreen = intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally",
                false);

        //Show/dismiss error dialog for vTuner
        if(showErrDialog){

            VTunerErrorCode errCode = (VTunerErrorCode) intent.getSerializableExtra("com.solrovia.playfi.sdk.vtuner.error_enum");
            intent.putExtra("VtunerLaunchedErrorDialogExternally", false);

            // Reset the state of error
            ErrorReporter.getInstance().resetError();

            // The playback screens are popped before the dialog is shown, so the dialog opens over
            // the screen below them.
            if(errCode == VTunerErrorCode.PLAYFI_PLAYBACK_ERROR){
                popToNowPlaying();
            }
            showErrorDialog(errCode);


        }
        if(showPlayingScreen) {
            popMismatchedPlayback();
            intent.putExtra("com.solrovia.playfi.extra.launched_externally", false);
        }
        if (intent.getBooleanExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing",
                false)) {
            popToNowPlaying();
            intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
        }
    }

    /**
     * Shows the playback fragment matching the content playing on the current zone, unless it is already on top.
     */
    private void popMismatchedPlayback(){

        // With an empty back stack nothing is shown.
        int count = fragmentManager.getBackStackEntryCount();
        if(count > 0){
            String topFragment = fragmentManager.getBackStackEntryAt(count - 1).getName();
            // Source types other than vTuner podcast or radio leave the back stack unchanged.
            MediaSourceType sourceType = TuneInContentType.getSourceType(appManager.getCurrentZone());

            // The tags compared here must match the ones given in showPlaybackFragment.
            switch(sourceType){
                case VTUNER_PODCAST:
                    if(!topFragment.equals("PodcastPlaybackFragment"))
                        showPlaybackFragment(true);
                    break;
                case VTUNER_RADIO:
                    if(!topFragment.equals("RadioPlaybackFragment"))
                        showPlaybackFragment(false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onControllerUpdated()
    {
        super.onControllerUpdated();
        // Nothing is broadcast until the facade reports ready.
        if (vtunerManager.updatePodcastState()){
            Intent buttonIntent = new Intent("com.solrovia.playfi.vtuner.update_next_button");
            localBroadcastManager.sendBroadcast(buttonIntent);
        }

    }

    @Override
    protected void handleConnectionLost(){

        super.handleConnectionLost();
        // The manager is assigned in onCreate after super.onCreate, so it can still be null here.
        if(localBroadcastManager != null) {
            Intent popNowPlayingIntent = new Intent();
            popNowPlayingIntent.setAction("com.solrovia.playfi.vtuner.pop_now_playing");
            localBroadcastManager.sendBroadcast(popNowPlayingIntent);
        }
    }

    /**
     * Shows a choice between automated testing and internet radio while vTuner is running,
     * otherwise shows the main menu.
     */
    final void showSourceChooser(){

        // The listener gets the clicked index: 0 for automated testing, 1 for internet radio, so
        // the array order matters.
        if(vtunerManager.isTestStationFileAvailable()) {

            // Convert items to CharSequences from integers
            CharSequence[] sourceOptions = new CharSequence[2];
            sourceOptions[0] = "" + getString(R.string.Automated_Testing);
            sourceOptions[1] = "" + getString(R.string.Internet_Radio);

            // Show dialog with options
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setOnCancelListener(new DialogCancelListener(this));
            builder.setItems(sourceOptions, new AutomatedTestingDialogListener(this));

            builder.create().show();
        }
        else{
            showMainMenu();
        }
    }

    /**
     * Tasks to be performed when this activity is paused from a state of resumed.
     */
    @Override
    protected void onPause() {
        // Cleared before super.onPause so the flag is already false while the base class pauses.
        resumed = false;

        //Dismiss the permission rationale dialog if available
        permissionHelper.dismissRationale();

        super.onPause();
    }

    /**
     * Stores the permission results into permission helper.
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Tasks to be performed when this activity is resumed from a state of pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // Broadcasts queued in the retained state are sent in queue order, then the list is
        // cleared so none is sent twice.
        for(Intent pendingIntent: ((VtunerRetainedState) viewModel).pendingIntents){
            localBroadcastManager.sendBroadcast(pendingIntent);
        }

        ((VtunerRetainedState) viewModel).pendingIntents.clear();

        //Check all the required permissions to run vtuner.
        permissionHelper.checkPermission(R.string.VTuner_Runtime_Permission_Get_Accounts_Read_Phone_State_Requirement);
    }

    @Override
    protected AppSession.MusicService getPlayingService() {
        return AppSession.MusicService.VTUNER;
    }

    @Override
    protected String getServiceRootKey() {
        return AppSession.getInstance().getActivityClassName(AppSession.MusicService.VTUNER);
    }

    /**
     * Shows the source chooser, preceded by the unsupported language notice if favorites are not available and
     * the user has not agreed to that notice yet.
     * @param presetsAvailable If favorites are available.
     */
    private void showPlaybackOrDisclaimer(boolean presetsAvailable) {
        // Favorites are available, go to source chooser
        if (presetsAvailable) {
            showSourceChooser();
        }
        else {
            // User already agreed to the notice, go to source chooser
            if (getSharedPreferences("com.philips.playfi.applicationpreferences", MODE_PRIVATE).getBoolean("userAlreadyAgreedToUnsupportedLanguage", false)) {
                showSourceChooser();
            }
            // Show the unsupported language notice
            else {
                View vTunerMessageDialogContent = View.inflate(this, R.layout.vtuner_alert_dialog_checkbox_layout, null);
                CheckBox vTunerCheckBoxView = (CheckBox) vTunerMessageDialogContent.findViewById(R.id.checkBox);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.Language_Unsupported_Title));
                builder.setMessage(getString(R.string.Language_Unsupported_Message));
                builder.setView(vTunerMessageDialogContent);
                // Not cancelable and with only an OK button, so OK is the only way out of the
                // notice.
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new UnsupportedLanguageDialogListener(this, vTunerCheckBoxView));

                builder.create().show();
            }
        }

    }

    /***
     * Displays the appropriate now playing VTuner fragment based on the playback type specified.
     *
     * @param podcast Whether the playback is to be podcast type.
     */
    void showPlaybackFragment(boolean podcast){

        VtunerNowPlayingFragment vTunerNowPlayingFragment;
        String tag;

        // These tags are matched by name in popMismatchedPlayback, popToNowPlaying, showLoadError
        // and onBackPressed; they must stay in step.
        if(podcast){

            vTunerNowPlayingFragment = new PodcastNowPlayingFragment();
            tag = "PodcastPlaybackFragment";

        }
        else{

            vTunerNowPlayingFragment = new RadioNowPlayingFragment();
            tag = "RadioPlaybackFragment";
        }

        replaceFragment(vTunerNowPlayingFragment, tag);

        updateFooter();

    }

    private void showFullSearchResults(Bundle args){

        FullSearchResultFragment searchResultFragment = new FullSearchResultFragment();
        searchResultFragment.setArguments(args);
        replaceFragment(searchResultFragment, "FullSearchResultFragment");

    }

    void showAlertDialog(Bundle args) {

        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();

        // With null args the fragment gets no arguments bundle at all.
        if(args != null)
            alertDialogFragment.setArguments(args);

        alertDialogFragment.show(getSupportFragmentManager(), "AlertDialogFragment");

    }

    /**
     * Shows a load failure toast when load tasks fail, unless the failure is a connection timeout.
     *
     * @param intent intent containing failure.
     */
    void handleLoadError(Intent intent){

        // Determine if we should show the generic error message

        if(intent == null
                || !intent.hasExtra("com.solrovia.playfi.vtuner.extras.error_code")
                || intent.getSerializableExtra("com.solrovia.playfi.vtuner.extras.error_code") == null){

            Toast.makeText(getApplicationContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
        }

        else if((VTunerErrorCode) intent.getSerializableExtra("com.solrovia.playfi.vtuner.extras.error_code") != VTunerErrorCode.CONNECTION_TIMEOUT){

            Toast.makeText(getApplicationContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();

        }

        // Pop the top fragment unless it is the root of our stack
        if(fragmentManager.getBackStackEntryCount() > 1)
            fragmentManager.popBackStackImmediate();
    }

    private void showCommonListFragment(Bundle args){

        VTunerCommonListFragment commonListFragment = new VTunerCommonListFragment();
        commonListFragment.setArguments(args);
        replaceFragment(commonListFragment, "CommonListFragment");
    }

    /**
     * Given a file check error, determines the error string resource to show.
     *
     * @param error file check error to find string resource for.
     * @return string resource, or {@code -1} if no string resource should be shown.
     */
    public static int getFileErrorStringRes(FileCheckError error) {
        int errorToShow;

        // Switching on a null error throws NullPointerException. INVALID_URL maps to -1, meaning
        // no message; any value not listed gets the generic server message.
        switch(error){
            case BIT_DEPTH_NOT_SUPPORTED:
                errorToShow = R.string.File_Format_Error_Bit_Depth;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                errorToShow = R.string.File_Format_Error_Channels;
                break;

            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
                errorToShow = R.string.File_Format_Error_Server_Issue;
                break;

            case AUDIO_DURATION_TOO_SHORT:
            case FILE_SIZE_TOO_SMALL:
                errorToShow = R.string.File_Format_Error_Too_Short;
                break;

            case SAMPLE_RATE_NOT_SUPPORTED:
                errorToShow = R.string.File_Format_Error_Sample_Rate;
                break;

            case UNKNOWN_FILE_FORMAT:
                errorToShow = R.string.File_Format_Error_Unknown;
                break;

            case UNSUPPORTED_FILE_FORMAT:
                errorToShow = R.string.File_Format_Error_Unsupported;
                break;

            case INVALID_URL:
                errorToShow = -1;
                break;

            default:
                errorToShow = R.string.Server_Temporarily_Unavailable;
                break;
        }

        return errorToShow;
    }

    /**
     * Removes the loading fragment, if on top, and shows a toast for the given playback or vTuner error.
     *
     * @param playbackError string resource of the playback error, or {@code -1} if none.
     * @param errorEnum enumeration of vtuner connection errors.
     */
    void showLoadError(int playbackError, VTunerErrorCode errorEnum) {

        // Remove the loading fragment, if present
        String topFragment = null;
        String errorMessage = null;

        // count > 1 keeps the root, so a loading fragment at index 0 is never popped.
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 1) {
            topFragment = fragmentManager.getBackStackEntryAt(count-1).getName();

            // popBackStack is asynchronous, so topFragment still holds the loading tag for the
            // footer check below.
            if(topFragment.equals("NowPlayingLoadingFragment"))
                fragmentManager.popBackStack();
        }

        // Show the footer when playing, or when paused outside the playback fragments
        if(
                TuneInContentType.isPlaying(appManager.getCurrentZone())
                || TuneInContentType.isPaused(appManager.getCurrentZone())
                && (topFragment!=null && !topFragment.equals("PodcastPlaybackFragment")&& !topFragment.equals("RadioPlaybackFragment"))
                ) {
            showNowPlayingFooter();
        }

        // Get corresponding error message from playback error code.
        if (errorEnum != null)
        {
            // Every error code yields the same server message, and a non-null errorEnum always
            // takes precedence over playbackError.
            switch (errorEnum)
            {
                default:
                    errorMessage = ""+getResources().getString(R.string.Server_Error_Please_Try_Again_Later);
                    break;
            }
        }

        else if (playbackError != -1) {
            // getString throws for an id that is not a string resource; the exception is caught
            // and no toast is shown.
            try{
                errorMessage = getString(playbackError);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        // No toast once the activity is finishing.
        if(errorMessage != null && !isFinishing()) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }

    }

    void showCommonListFromArgs(Bundle args) {

        showCommonListFragment(args);
    }

    void showFullSearchFromArgs(Bundle args) {

        showFullSearchResults(args);

    }

    /**
     * Shows the save preset dialog.
     *
     * @param contentType media content type to be saved.
     * @param albumArtUrl URL link to album art.
     * @param serviceIconDrawableRes drawable resource ID of service icon.
     * @param titleText title text.
     * @param subText sub text.
     */
    final void showSavePresetDialog(MediaSourceType contentType, String albumArtUrl, @DrawableRes int serviceIconDrawableRes,
                                    String titleText, String subText) {
        SavePresetDialogFragment fragment = new SavePresetDialogFragment();
        Bundle argumentsBundle = new Bundle();
        argumentsBundle.putSerializable("audio_content_source_enum", contentType);
        argumentsBundle.putString("album_art_url_string", albumArtUrl);
        argumentsBundle.putInt("service_icon_drawable_res", serviceIconDrawableRes);
        argumentsBundle.putString("title_text_string", titleText);
        argumentsBundle.putString("sub_text_string", subText);
        fragment.setArguments(argumentsBundle);
        fragment.show(fragmentManager, "vtuner.SavePresetDialogFragment");
    }

    /**
     * Replaces the fragment in the container with the given fragment and adds it to the back stack with the given tag.
     *
     * @param fragment fragment to show.
     * @param tag tag to assign to fragment.
     */
    private void replaceFragment(@NonNull Fragment fragment, @NonNull String tag) {
        // Hide the child settings toolbar items from the previous fragment, if needed
        int previousFragmentIndex = fragmentManager.getBackStackEntryCount() - 1;
        if (previousFragmentIndex >= 0) {
            String previousFragmentTag = fragmentManager.getBackStackEntryAt(previousFragmentIndex).getName();

            Fragment previousFragment = fragmentManager.findFragmentByTag(previousFragmentTag);
            if (previousFragment instanceof SelectableItem &&
                    ((SelectableItem) previousFragment).isSelectable() &&
                    getSupportActionBar() != null) {
                // Hide the search view from VTuner
                View toolbarItem = getSupportActionBar().getCustomView();
                if (toolbarItem instanceof SearchView) {
                    toolbarItem.clearFocus();
                }
                getSupportActionBar().setDisplayShowCustomEnabled(false);
            }
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        TransitionUtils.applyFragmentTransition(fragmentTransaction, TransitionUtils.TransitionType.SLIDE_RIGHT,
                TransitionUtils.TransitionType.SLIDE_LEFT);
        // The same tag names the fragment and the back stack entry; lookups across this class
        // depend on them being equal.
        fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.setTransition(0);

        // commit is asynchronous, so getBackStackEntryCount does not include this entry until the
        // transaction runs.
        fragmentTransaction.commit();
    }

    /**
     * Shows an error using the given error enum.
     *
     * @param errorCode error enum to display error for.
     */
    private void showErrorDialog(VTunerErrorCode errorCode){
        // One dialog per error code: a second request for the same code while its dialog exists is
        // ignored, while different codes can stack.
        final String errDialogString = "ErrorDialog" + errorCode;
        boolean shouldShowDialog = fragmentManager.findFragmentByTag(errDialogString) == null;

        if(shouldShowDialog){
            ErrorDialogFragment errDialog = new ErrorDialogFragment();

            Bundle args = new Bundle();
            args.putSerializable("com.solrovia.playfi.vtuner.extras.error_code_enum", errorCode);
            errDialog.setArguments(args);
            // Not cancelable, so back or an outside tap does not close it.
            errDialog.setCancelable(false);
            errDialog.show(fragmentManager, "ErrorDialog" + errorCode);

        }

    }

    /**
     * Tasks to be performed when Activity is created.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);
        setupToolbar();

        vtunerManager = VTunerFacade.getInstance();
        appManager = AppSession.getInstance();

        // The result decides whether the start screen goes straight to the source chooser or to
        // the unsupported language notice.
        favoritesAvailable = vtunerManager.initialize(this.getApplicationContext(), R.string.Favorites);

        fragmentManager = getSupportFragmentManager();


        localBroadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());

        //Register to receive the navigation intents.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.vtuner.launch_common_list_fragment");
        intentFilter.addAction("com.solrovia.playfi.vtuner.launch_search_fragment");
        intentFilter.addAction("com.solrovia.playfi.vtuner.launch_now_playing_loading");
        intentFilter.addAction("com.solrovia.playfi.vtuner.launch_now_playing_station");
        intentFilter.addAction("com.solrovia.playfi.vtuner.launch_now_playing_podcast");
        intentFilter.addAction("com.solrovia.playfi.vtuner.now_playing_failure");
        intentFilter.addAction("com.solrovia.playfi.vtuner.launch_alert_dialog");
        intentFilter.addAction("com.solrovia.playfi.vtuner.launch_full_search_results");
        intentFilter.addAction("com.solrovia.playfi.vtuner.navigate_to_main_menu");
        intentFilter.addAction("com.solrovia.playfi.vtuner.pop_now_playing");
        intentFilter.addAction("com.solrovia.playfi.vtuner.favorite_task_fail");
        intentFilter.addAction("com.solrovia.playfi.vtuner.permissions_granted");
        intentFilter.addAction("com.solrovia.playfi.vtuner.pop_favorites");
        intentFilter.addAction("com.solrovia.playfi.vtuner.connection_timed_out");
        intentFilter.addAction("com.solrovia.playfi.vtuner.show_saved_preset_dialog");
        intentFilter.addAction("com.solrovia.playfi.vtuner.load_failure_intent_action");

        navigationReceiver = new VtunerBroadcastReceiver(this);

        // Registered here and unregistered in onDestroy; the two must stay paired.
        localBroadcastManager.registerReceiver(navigationReceiver, intentFilter);

        // Extract Intent from which this activity was started.
        Intent intent = getIntent();

        DeviceGroup primaryDevice =
                (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList deviceList =
                (ArrayList) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        Logger.debug(TAG, "onCreate - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " +
                deviceList);
        // Extras missing from the intent arrive here as null.
        VtunerManager.getInstance().setCurrent(primaryDevice,deviceList);

        PermissionCallback permissionCallback = new PermissionCallback(this);

        permissionHelper = new RuntimePermissionsHelper(this, new String[]{Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_PHONE_STATE}, permissionCallback, true, "com.solrovia.playfi.vtuner.VTunerActivity");
        // Restored before hasAllPermissions is checked below.
        if(savedInstanceState!=null) {
            permissionHelper.restoreState(savedInstanceState);
        }

        boolean hasAllPermissions = permissionHelper.hasAllPermissions();
        // Without all permissions onCreate stops here: no start screen and no playback listener.
        // onPermissionsChecked shows the start screen later.
        if (!hasAllPermissions) {
            return;
        }

        // Stopped before the start screen is shown, as in onPermissionsChecked.
        vtunerManager.sendAccountHash();

        // Show the start screen on first creation
        if(savedInstanceState == null) {
            showPlaybackOrDisclaimer(favoritesAvailable);
        }

        ZoneId currentZoneId = AppSession.getInstance().getCurrentZone();
        // The listener is added only when the current zone is playing or paused on a vTuner
        // podcast or radio source.
        if ((TuneInContentType.getSourceType(currentZoneId) == MediaSourceType.VTUNER_PODCAST || TuneInContentType.getSourceType(currentZoneId) == MediaSourceType.VTUNER_RADIO) &&
                (TuneInContentType.isPlaying(currentZoneId) || TuneInContentType.isPaused(currentZoneId))) {
            TuneInContentType.addPlaybackStateListener((PlaybackStateListener) this, currentZoneId);

        }
    }

    /**
     * Gets called whenever {@link VtunerActivity} instance is being destroyed.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with the registration in onCreate.
        localBroadcastManager.unregisterReceiver(navigationReceiver);
    }

    /**
     * Gets called whenever {@link VtunerActivity} instance is launched again when it is not destroyed.
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent){


        super.onNewIntent(intent);

        // Replaces the stored intent so later getIntent calls, such as in handleIntentExtras, see
        // the new extras.
        setIntent(intent);

        vtunerManager.attachListener(appManager.getCurrentZone());

        // Extract Intent from which this activity was started.
        DeviceGroup primaryDevice =
                (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList deviceList =
                (ArrayList) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        Logger.debug(TAG, "onNewIntent - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " +
                deviceList);
        VtunerManager.getInstance().setCurrent(primaryDevice,deviceList);
    }

    /**
     * Pops the now playing and loading fragments off the top of the back stack and notifies the fragment left on top.
     */
    final void popToNowPlaying(){

        // Clear top fragments to get to station.
        int count = fragmentManager.getBackStackEntryCount();
        // Pops at most one playback screen, then at most one loading screen, in that order.
        // Example: MainMenu, CommonList, NowPlayingLoading, RadioPlayback becomes MainMenu,
        // CommonList.
        if(count > 0){
            String topFragment = fragmentManager.getBackStackEntryAt(count - 1).getName();

            if(topFragment.equals("RadioPlaybackFragment") || topFragment.equals("PodcastPlaybackFragment")){

                // Immediate pop so the count re-read below already reflects it.
                fragmentManager.popBackStackImmediate();

            }
        }

        count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            String topFragment = fragmentManager.getBackStackEntryAt(count - 1).getName();
            if (topFragment.equals("NowPlayingLoadingFragment")) {
                fragmentManager.popBackStackImmediate();
            }
        }

        count = fragmentManager.getBackStackEntryCount();
        if(count > 0){

            String fragmentAtTop = fragmentManager.getBackStackEntryAt(count - 1).getName();

            Fragment topFragment = fragmentManager.findFragmentByTag(fragmentAtTop);
            // Only a top fragment implementing FavoriteClickListener is notified; others are left
            // as they are.
            if(topFragment instanceof FavoriteClickListener)
                ((FavoriteClickListener)topFragment).onFavoriteClick();

        }
    }

    final void showMainMenu(){

        replaceFragment(new MainMenuFragment(), "MainMenuFragment");
    }

    final void openSearch(){

        showSearchFragment();
    }

    private void showSearchFragment(){

        replaceFragment(new SearchFragment2(), "SearchFragment");
    }

    /**
     * Gets called when the user checks all the permissions.
     */
    final void onPermissionsChecked(){
        // A true result means all permissions are granted; otherwise the activity finishes and
        // goes to the app's main menu.
        if (permissionHelper.checkPermission(R.string.VTuner_Runtime_Permission_Get_Accounts_Read_Phone_State_Requirement)) {
            vtunerManager.sendAccountHash();

            showPlaybackOrDisclaimer(favoritesAvailable);

        } else {
            finish();
            goToMainMenu();
        }
    }

    /**
     * Shows the progress bar when a load task is initiated.
     */
    final void showNowPlayingLoading(){

        int count = fragmentManager.getBackStackEntryCount();
        // Needs more than the root entry; with one or no entries no loading screen is shown. A
        // loading screen already on top is not stacked twice.
        if (count > 1) {

            String topFragment = fragmentManager.getBackStackEntryAt(count - 1).getName();
            if(!topFragment.equals("NowPlayingLoadingFragment")) {

                replaceFragment(new VtunerNowPlayingLoadingFragment(), "NowPlayingLoadingFragment");
                updateFooter();
            }
        }
    }

    final void dismissSearchOrPopFragment(){
        int fragCount = fragmentManager.getBackStackEntryCount();

        // The root entry is never popped here, and nothing is popped if the top entry has no
        // matching fragment.
        if(fragCount > 1){

            String tag = fragmentManager.getBackStackEntryAt(fragCount - 1).getName();
            Fragment fragment = fragmentManager.findFragmentByTag(tag);

            if(fragment != null){
                if(fragment instanceof SelectableItem
                        && ((SelectableItem) fragment).isSelectable()
                        && getSupportActionBar() != null) {

                    View toolbarItem = getSupportActionBar().getCustomView();
                    if(toolbarItem instanceof SearchView)
                        toolbarItem.clearFocus();
                    getSupportActionBar().setDisplayShowCustomEnabled(false);

                }
                fragmentManager.popBackStack();
            }

        }
    }

    /**
     * Handles back navigation between the vTuner fragments. Leaves the service from the main menu and skips the
     * now playing fragments when going back.
     */
    @Override
    public void onBackPressed(){
        int fragCount = fragmentManager.getBackStackEntryCount();

        if(fragCount > 1){

            String tag = fragmentManager.getBackStackEntryAt(fragCount - 1).getName();
            Fragment fragment = fragmentManager.findFragmentByTag(tag);

            // A Toggleable that reports not toggled consumes the back press without popping;
            // search fragments are exempt from this check.
            if(fragment instanceof Toggleable && !(fragment instanceof BaseSearchFragment))
                if(!((Toggleable) fragment).isToggled())
                    return;

            // Releases the busy state before the playback screen is left.
            if(fragment instanceof VtunerNowPlayingFragment)
                ((VtunerNowPlayingFragment) fragment).setPlayerBusy(false);

            if(fragment instanceof SelectableItem
                    && ((SelectableItem) fragment).isSelectable()
                    && getSupportActionBar() != null)
                getSupportActionBar().setDisplayShowCustomEnabled(false);

            switch(tag){

                // Back from the main menu leaves the service and finishes this activity.
                case "MainMenuFragment":

                    goToMainMenu();
                    finish();
                    return;

                case "LoadingProgressFragment":

                    // Leaves the service without finishing and without popping.
                    goToMainMenu();
                    return;

                case "NowPlayingLoadingFragment":
                    // Not popped here; the loop below removes it along with any playback screens.
                    showNowPlayingFooter();
                    break;
                default:

                    fragmentManager.popBackStackImmediate();
            }

            // Clear now playing fragments
            String topFragmentTag;
            // Pops every playback or loading entry on top. Example: back from MainMenu,
            // CommonList, NowPlayingLoading, RadioPlayback pops Radio in the switch, Loading here,
            // and stops at CommonList.
            do {
                int topFragmentIndex = fragmentManager.getBackStackEntryCount() -1;
                topFragmentTag = fragmentManager.getBackStackEntryAt(topFragmentIndex).getName();
                switch(topFragmentTag) {
                    case "RadioPlaybackFragment":
                    case "NowPlayingLoadingFragment":
                    case "PodcastPlaybackFragment":
                        fragmentManager.popBackStackImmediate();
                        break;

                    default:
                        topFragmentTag = null;
                        break;
                }
            } while (topFragmentTag != null && fragmentManager.getBackStackEntryCount() > 0);

            // Notify the fragment now on top
            if (fragmentManager.getBackStackEntryCount() >= 1) {
                String fragmentAtTop =
                        fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();

                Fragment topFragment = fragmentManager.findFragmentByTag(fragmentAtTop);
                if (topFragment instanceof FavoriteClickListener) {
                    ((FavoriteClickListener) topFragment).onFavoriteClick();
                }
            }
        }
        else {
            // With one or no back stack entries the default back handling applies.
            super.onBackPressed();
        }

    }

    /**
     * Provide bundle containing saved state outside of current activity.
     *
     * @param savedInstanceState Bundle containing saved state of current activity.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved before super so the helper's state goes into the same bundle restored in onCreate.
        permissionHelper.saveState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected boolean isServiceRootActivity() {
        return true;
    }

    @Override
    public void onStateChanged(ZoneId zoneId, MediaSourceType mediaSourceType, MediaErrorCode mediaErrorCode) {
        Logger.error(TAG, "errorOccurred - zoneEnum: " + zoneId + ", audioSourceEnum: " + mediaSourceType
                + ", errorEnum: " + mediaErrorCode);
        // Only vTuner sources are reported, and only for the zone currently selected.
        if (mediaSourceType == MediaSourceType.VTUNER_PODCAST || mediaSourceType == MediaSourceType.VTUNER_RADIO) {
            if (zoneId == AppSession.getInstance().getCurrentZone()) {
                Toast.makeText(getApplicationContext(), R.string.Playback_Failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override protected Class<? extends ViewModel> getViewModelClass() { return VtunerRetainedState.class; }
}
