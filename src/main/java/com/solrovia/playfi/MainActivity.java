/*
 * Runs the app's main screen: one fragment container, three bottom-sheet panels (start, zone
 * volume, add/remove/switch speakers) and a blur layer drawn behind them. onCreate builds the
 * views, pushes the home ModuleFragment, runs startup through initializeApp,
 * transitionToSplashScreen and navigateStartupFlow, and registers one local broadcast receiver for
 * a long list of actions. Other screens send those actions to ask for navigation. Every screen
 * change goes through replaceFragment, which uses one string as both the fragment tag and the
 * back-stack name, so onBackPressed and the pop helpers find the top fragment by its entry name.
 * Extras from new intents and broadcasts queued while paused are held in fields and replayed in
 * onResume, while error-dialog and panel state pass through onSaveInstanceState and
 * onRestoreInstanceState. The controller, update manager, setup facade and AppSession are shared
 * singletons fetched in onCreate.
 */
package com.solrovia.playfi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.alexa.ui.AlexaActivity;
import com.solrovia.playfi.autodelaycalibration.SyncHelperFragment;
import com.solrovia.playfi.autodelaycalibration.AutoDelayCalibrationProgressFragment;
import com.solrovia.playfi.dlna.ui.DLNASingleton;
import com.solrovia.playfi.intro.IntroActivity;
import com.solrovia.playfi.linein.ui.LineInActivity;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.playback.StartPresetPlaybackNotificationService;
import com.solrovia.playfi.preset.ui.PlayFiPresetGridFragment;
import com.solrovia.playfi.preset.ui.PresetFragment;
import com.solrovia.playfi.preset.ui.PresetSettingsActivity;
import com.solrovia.playfi.preset.ui.RecentFragment;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.preset.ui.RepeatModeDialogFragment;
import com.solrovia.playfi.preset.ui.SingleSpeakerSettingsFragment;
import com.solrovia.playfi.preset.ui.SpeakersSettingsFragment;
import com.solrovia.playfi.preset.ui.VolumeOverrideDialogFragment;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.hardwarepreset.data.PresetChangeListener;
import com.solrovia.playfi.hardwarepreset.HardwarePresetFragment;
import com.solrovia.playfi.hardwarepreset.HardwarePresetFragment2;
import com.solrovia.playfi.hardwarepreset.HardwarePresetSettingFragment;
import com.solrovia.playfi.hardwarepreset.HardwarePresetStereoSelectFragment;
import com.solrovia.playfi.preset.migration.PresetMigrationFragment;
import com.solrovia.playfi.preset.migration.PresetMigrator;
import com.solrovia.playfi.ratings.RatingUtility;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ErrorType;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.update.UpdateDevice;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateState;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.preset.util.PresetListManager;
import com.solrovia.playfi.settings.ui.AboutFragment;
import com.solrovia.playfi.settings.ui.AdvancedSettingsFragment;
import com.solrovia.playfi.settings.ui.DSPDelayFragment;
import com.solrovia.playfi.settings.ui.DTSVideoActivity;
import com.solrovia.playfi.settings.ui.LearnMoreFragment;
import com.solrovia.playfi.settings.ui.LicensesFragment;
import com.solrovia.playfi.settings.ui.PowerSleepModeFragment;
import com.solrovia.playfi.settings.ui.SettingsFragment;
import com.solrovia.playfi.settings.ui.TroubleshootingFragment;
import com.solrovia.playfi.setup.SetupMultipleDevicesDetectedActivity;
import com.solrovia.playfi.setup.SetupOneDeviceDetectedActivity;
import com.solrovia.playfi.setup.ui.SetupInstructionsActivity;
import com.solrovia.playfi.speaker.AddRemoveSwitchSpeakersPanel;
import com.solrovia.playfi.speaker.SpeakerDialogs;
import com.solrovia.playfi.speaker.ModularAppCompatActivity;
import com.solrovia.playfi.speaker.ModuleRegistry;
import com.solrovia.playfi.speaker.ModuleFragment;
import com.solrovia.playfi.speaker.SourceBrowserActivity;
import com.solrovia.playfi.speaker.ListenerHelper;
import com.solrovia.playfi.speaker.ZoneEventHelper;
import com.solrovia.playfi.speaker.StartPanelController;
import com.solrovia.playfi.speaker.ZonePanelController;
import com.solrovia.playfi.speaker.util.MenuEntry;
import com.solrovia.playfi.speaker.list.ListeningZone;
import com.solrovia.playfi.speaker.group.MusicServicesFragment;
import com.solrovia.playfi.speaker.group.fragment.GroupNameFragment;
import com.solrovia.playfi.speaker.group.fragment.PlayFiGroupSelectDeviceFragment;
import com.solrovia.playfi.speaker.group.fragment.PlayFiGroupsFragment;
import com.solrovia.playfi.speaker.rename.RenameAlexaFragment;
import com.solrovia.playfi.speaker.rename.RenameChooseNameFragment;
import com.solrovia.playfi.speaker.rename.RenameCustomNameFragment;
import com.solrovia.playfi.speaker.rename.RenameSelectDeviceFragment;
import com.solrovia.playfi.speaker.stereo.StereoChooseNameFragment;
import com.solrovia.playfi.speaker.stereo.StereoEditFragment;
import com.solrovia.playfi.speaker.stereo.StereoNameFragment;
import com.solrovia.playfi.speaker.stereo.StereoSelectDeviceFragment;
import com.solrovia.playfi.speaker.stereo.StereoSetupFragment;
import com.solrovia.playfi.speaker.ui.startup.DishMusicInstructionFragment;
import com.solrovia.playfi.speaker.ui.startup.EULAFragment;
import com.solrovia.playfi.speaker.ui.startup.LoadingFragment;
import com.solrovia.playfi.speaker.ui.startup.NagFragment;
import com.solrovia.playfi.speaker.ui.startup.PhilipsTVSetupFragment;
import com.solrovia.playfi.speaker.ui.startup.SearchFragment;
import com.solrovia.playfi.speaker.ui.startup.WifiFragment;
import com.solrovia.playfi.speaker.ui.update.UpdateAvailableFragment;
import com.solrovia.playfi.speaker.ui.update.UpdatePlayFiDeviceSoftwareFragment;
import com.solrovia.playfi.spotify.ui.SpotifyActivity;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.RearChannelListFragment;
import com.solrovia.playfi.surroundsound.RearChannelRenameFragment;
import com.solrovia.playfi.surroundsound.SetupType;
import com.solrovia.playfi.surroundsound.delete.RearDeleteOneSpeakerFragment;
import com.solrovia.playfi.surroundsound.delete.RearDeleteFragment;
import com.solrovia.playfi.surroundsound.delete.RearDeleteTwoSpeakerFragment;
import com.solrovia.playfi.surroundsound.rearchannel.RearChannelOneRearEditDistanceListFragment;
import com.solrovia.playfi.surroundsound.rearchannel.RearChannelOneRearEditLevelListFragment;
import com.solrovia.playfi.surroundsound.rearchannel.RearDistanceSettingsFragment;
import com.solrovia.playfi.surroundsound.rearchannel.RearChannelEditIntroFragment;
import com.solrovia.playfi.surroundsound.rearchannel.RearLevelSettingsFragment;
import com.solrovia.playfi.surroundsound.rearchannel.RearChannelTwoRearEditDistanceListFragment;
import com.solrovia.playfi.surroundsound.rearchannel.RearChannelTwoRearEditLevelListFragment;
import com.solrovia.playfi.surroundsound.setup.OneRearSetupProgressFragment;
import com.solrovia.playfi.surroundsound.setup.RearChannelSetupFragment;
import com.solrovia.playfi.surroundsound.setup.LeftSpeakerSoundCheckFragment;
import com.solrovia.playfi.surroundsound.setup.OneRearSetupFragment;
import com.solrovia.playfi.surroundsound.setup.TwoRearSetupFragment;
import com.solrovia.playfi.surroundsound.setup.RearSetupWizardFragment;
import com.solrovia.playfi.surroundsound.setup.RearChannelDistanceSelectionFragment;
import com.solrovia.playfi.surroundsound.setup.RearChannelSpeakerSelectionFragment;
import com.solrovia.playfi.surroundsound.setup.SetupTypeSelectionFragment;
import com.solrovia.playfi.surroundsound.setup.RearChannelSetupFragment2;
import com.solrovia.playfi.surroundsound.setup.SpeakerCountSetupFragment;
import com.solrovia.playfi.surroundsound.setup.SpeakerSwapCheckFragment;
import com.solrovia.playfi.surroundsound.setup.RearChannelTwoRearSetupProgressFragment;
import com.solrovia.playfi.update.UpdateExpansionDownloaderActivity;
import com.solrovia.playfi.widget.Toggleable;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.List;

/**
 * Master activity for PlayFi.
 */
public class MainActivity extends ModularAppCompatActivity implements StartPanelController.StartPanelListener, ZonePanelController.PanelListener,
        AddRemoveSwitchSpeakersPanel.PanelStateListener {
    // True between onResume and onPause.
    boolean resumed;

    /**
     * Only dismissed and cleared in onDestroy, together with errorDialog.
     */
    private AlertDialog secondaryDialog;
    /**
     * The one app-level error alert. showErrorDialog dismisses any earlier one before building a
     * new one, so at most one is held. onSaveInstanceState records whether it is still showing.
     */
    private AlertDialog errorDialog;
    /**
     * Key of the error currently shown. It is saved with the instance state so
     * onRestoreInstanceState can rebuild the same dialog through showErrorDialog.
     */
    private String errorDialogKey;

    // Set when the expansion downloader returned its ready result.
    private boolean expansionResultPending;

    /**
     * Null until showBlurLayer first runs. dispatchTouchEvent and hideBlurLayer both check it for
     * null and for visibility before using it.
     */
    private BlurView blurView;

    /**
     * Panel for adding, removing or switching PlayFi devices.
     */
    public AddRemoveSwitchSpeakersPanel addRemovePanel;
    /**
     * Zone volume bottom sheet panel.
     */
    public ZonePanelController zoneVolumePanel;
    /**
     * Start bottom sheet panel.
     */
    StartPanelController startPanel;
    /**
     * Limits the expansion downloader to one launch per initializeApp run. initializeApp resets it
     * to false and transitionToSplashScreen sets it before starting the downloader.
     */
    private boolean transitionedToExpansionDownload;
    /**
     * Update manager singleton, assigned in onCreate. checkForUpdates, allUpdatesFinished and the
     * cleanup paths use it.
     */
    private UpdateManager updateManager;
    // UI Fragment Management
    FragmentManager fragmentManager;
    /**
     * Controller singleton, assigned in onCreate before any other setup. Most navigation methods
     * ask it for network availability, pending operations or the device list before they act.
     */
    PlayFiController controllerSdk2;
    /**
     * AppSession singleton. It holds the preferences, the current zone and the active sessions
     * read throughout this class.
     */
    AppSession appPreferences;
    /**
     * Built on the application context. In this class it is used only to show the
     * stream-from-unavailable warning dialog.
     */
    public SpeakerDialogs presetManager;

    /**
     * Extras from the latest onNewIntent. onResume hands them to checkExtras and then clears them;
     * manuallyCleanupApp also drops them. A second new intent before a resume replaces the first
     * set.
     */
    private Bundle pendingExtras;

    // Persistent / saved state
    boolean startupFoundDevices;
    /**
     * Assigned only on the normal onCreate path, after the brought-to-front check. It is used both
     * to register playfiReceiver and to send the internal broadcasts this class emits.
     */
    LocalBroadcastManager localBroadcastManager;
    /**
     * Set from the driver-launch extra in initializeApp or checkExtras. When the user backs out of
     * SettingsFragment with it set, the driver is relaunched and the flag is cleared.
     */
    boolean launchedFromDriver;

    /**
     * Single receiver registered for every action in onCreate's filter, and unregistered in
     * onDestroy on the same non-brought-to-front path.
     */
    private BroadcastReceiver playfiReceiver;
    private SetupFacade appBroadcastManager;
    /**
     * Broadcasts held back while the activity is not resumed. onResume resends them in list order
     * through localBroadcastManager and then empties the list.
     */
    ArrayList<Intent> pendingIntents = new ArrayList<>();

    /**
     * Has an empty body; prepareAppState calls it before reinitializing the SDK.
     */
    private void prepareDebugState() {
    }

    /**
     * Closes the start panel when it is expanded (state 3).
     */
    private void dismissStartPanelIfNeeded() {
        // Acts only when the sheet reports state 3, the expanded value used throughout this class.
        // A sheet in any other state is left as it is.
        if (startPanel.getSheetState() == 3) {
            startPanel.collapseBottomSheet();
        }
    }

    /**
     * Called after the back stack was unwound to the given tag. Back on the home screen, the
     * bottom sheets are closed; back on the rear set-up screen, it gets the chosen speaker.
     */
    final void onPoppedToTag(String tag, Intent intent) {
        // Returning to the home fragment closes the volume and add/remove panels through
        // hideOverlays. The start panel is not touched here.
        if ("ModuleFragment".equals(tag)) {
            hideOverlays();
        }
        // Runs for every tag. deliverSpeakerSelection returns early when no fragment carries the
        // tag and acts only for the rear setup tag.
        deliverSpeakerSelection(tag, intent);
    }

    /**
     * Shows surround sound setup fragment
     */
    final void showSurroundSoundSetup() {
        // The tag doubles as the back-stack name, so popToFragment and onPoppedToTag can target
        // this screen by the same string.
        replaceFragment(new SetupTypeSelectionFragment(), "SurroundSoundSetupFragment", false);
    }

    /**
     * @return True if all updates to all the zones are finished.
     */
    private boolean allUpdatesFinished() {
        // Starting at true means an empty device list counts as finished, and onBackPressed then
        // pops the update screen straight away.
        boolean allUpdatesComplete = true;
        List<UpdateDevice> devices = updateManager.getDevices();

        for (int i = 0; i < devices.size(); i++) {
            UpdateState devicePackageUpdateState = devices.get(i).getState();
            // COMPLETE and the four failure, unavailable or timeout states all count as done. For
            // example, [COMPLETE, TIMEOUT] returns true; with [COMPLETE, any other state] the
            // second device sets false and the loop breaks.
            if (
                    (devicePackageUpdateState == UpdateState.COMPLETE) ||
                            (devicePackageUpdateState == UpdateState.FAILURE) ||
                            (devicePackageUpdateState == UpdateState.UPDATE_FAILED_TO_INITIALIZE) ||
                            (devicePackageUpdateState == UpdateState.DEVICE_UNAVAILABLE) ||
                            (devicePackageUpdateState == UpdateState.TIMEOUT)
            ) {
                allUpdatesComplete = true;
            } else {
                allUpdatesComplete = false;
                break;
            }
        }
        return allUpdatesComplete;
    }

    /**
     * Shows surround sound speaker setup fragment
     */
    final void showSurroundSoundSpeakerSetup() {
        replaceFragment(new SpeakerCountSetupFragment(), "SurroundSoundSpeakerSetupFragment", false);
    }

    /**
     * Removes the Loading fragment from the back stack when it is on top.
     */
    private void popLoadingFragment() {
        // If the last fragment entry is the loading fragment, pop it!!
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        // Requiring more than one entry keeps the bottom entry, the ModuleFragment pushed in
        // onCreate, on the stack. Only the top entry is checked, so a loading entry buried under
        // another screen stays where it is.
        if (backStackEntryCount > 1) {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1);
            if (backStackEntry.getName().equals("startup.LoadingFragment")) {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * Shows surround sound switch left-right channels fragment
     */
    final void showSurroundSoundSwitchLeftRight() {
        replaceFragment(new SpeakerSwapCheckFragment(), "SurroundSoundSwitchLeftRightSpeakerFragment", false);
    }

    /**
     * Removes Search fragment from back stack.
     */
    final void popSearchFragment() {
        // If the last fragment entry is the search fragment, pop it!!
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        // Same top-only check as popLoadingFragment, for the search screen tag.
        if (backStackEntryCount > 1) {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1);
            if (backStackEntry.getName().equals("startup.SearchFragment")) {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * Shows surround sound rear speakers setup fragment
     */
    final void showSurroundSoundRearSetup() {
        replaceFragment(new TwoRearSetupFragment(), "SurroundSoundRearSetupFragment", false);
    }

    /**
     * @return True if the music instructions should be displayed at this time, False otherwise.
     */
    private boolean shouldShowMusicInstructions() {
        // The result is true only when the brand matches and more than 30 whole days have passed
        // since the timestamp stored for that brand.
        boolean bShouldShowInstructions = false;

        // Other brands return false without reading or writing the timestamp preference.
        if (BrandDefaults.DEFAULT_BRAND == Brand.DISH) {
            long nCurrentTime = System.currentTimeMillis();
            // A missing preference defaults to 0, so the first launch gives a very large day count
            // and the instructions show.
            long nLastTime = appPreferences.getLongPreference("com.solrovia.playfi.preference.LAST_TIME_DISH_APP_OPENED", 0L);
            long nDifferenceTime = nCurrentTime - nLastTime;
            // The divisor is 86,400,000 ms, and integer division truncates. A gap of 30 days and
            // 23 hours gives 30, which is not above 30, so at least 31 whole days are needed.
            long nDifferenceDays = nDifferenceTime / (24 * 60 * 60 * 1000);

            // Show the instructions every 30 days.
            if (nDifferenceDays > 30) {
                bShouldShowInstructions = true;
            }

            Logger.debug("ModularUI", "displayMusicInstructions - differenceDays: " + nDifferenceDays + ", > 30? " + bShouldShowInstructions);

            // Save the current time as the last time the app was opened.
            appPreferences.setLongPreference("com.solrovia.playfi.preference.LAST_TIME_DISH_APP_OPENED", nCurrentTime);
        }

        return bShouldShowInstructions;
    }

    final void showTroubleshooting() {
        replaceFragment(new TroubleshootingFragment(), "TroubleshootingFragment", false);
    }

    /**
     * @return True if the TV setup instructions should be displayed at this time, False otherwise.
     */
    private boolean shouldShowTvSetup() {
        boolean bShouldShowInstructions = false;

        // Same 30-day rule as shouldShowMusicInstructions, for a different brand and with its own
        // timestamp key. Because DEFAULT_BRAND holds one value, at most one of the two methods
        // writes a timestamp on any launch.
        if (BrandDefaults.DEFAULT_BRAND == Brand.PHILIPS) {
            long nCurrentTime = System.currentTimeMillis();
            long nLastTime = appPreferences.getLongPreference("com.solrovia.playfi.preference.LAST_TIME_PHILIPS_APP_OPENED", 0L);
            long nDifferenceTime = nCurrentTime - nLastTime;
            long nDifferenceDays = nDifferenceTime / (24 * 60 * 60 * 1000);

            // Show the instructions every 30 days.
            if (nDifferenceDays > 30) {
                bShouldShowInstructions = true;
            }

            Logger.debug("ModularUI", "displayTVSetup - differenceDays: " + nDifferenceDays + ", > 30? " + bShouldShowInstructions);

            // Save the current time as the last time the app was opened.
            appPreferences.setLongPreference("com.solrovia.playfi.preference.LAST_TIME_PHILIPS_APP_OPENED", nCurrentTime);
        }

        return bShouldShowInstructions;
    }

    /**
     * Collapses an expanded start panel first so it does not cover the update screen.
     * checkUpdatesOnResume, checkForUpdates and checkExtras all reach this method.
     */
    final void showUpdateAvailable() {
        dismissStartPanelIfNeeded();
        replaceFragment(new UpdateAvailableFragment(), "UpdateAvailableFragment", false);
    }

    private void goToHomeScreen() {
        // When the controller reports its platform flag on API 21 or higher, the task is moved to
        // the back. Otherwise a launcher home intent is started. In both cases the activity is not
        // finished.
        if (controllerSdk2.isAmazonPlatform() && (Build.VERSION.SDK_INT >= 21)) {
            Logger.debug("ModularUI", "MainActivity - goToHomeScreen - Amazon Device - SDK_INT: " + Build.VERSION.SDK_INT);
            moveTaskToBack(true);
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }

    /**
     * Also collapses the start panel before pushing the update progress screen. checkExtras
     * reaches this for the start-update extra.
     */
    final void showUpdatePlayFiDeviceSoftware() {
        dismissStartPanelIfNeeded();
        replaceFragment(new UpdatePlayFiDeviceSoftwareFragment(), "UpdatePlayFiDeviceSoftwareFragment", false);
    }

    /**
     * Returns true on every path. Before that it asks AppSession to reinitialize using the
     * controller, the inherited player facade, the update manager, the setup facade and this
     * activity.
     */
    private boolean prepareAppState() {
        prepareDebugState();

        appPreferences.reinitializeSDK(controllerSdk2, playerFacade, updateManager, appBroadcastManager, this, true);
        return true;
    }

    /**
     * Initializes the zone volume bottom sheet container.
     */
    private void initZoneVolumePanel() {
        // This activity is passed as the panel's listener, so onExpanded and onHidden below
        // receive its callbacks. setContentView must already have run for findViewById to find the
        // view.
        View volumePanel = findViewById(R.id.speaker_config_bottom_sheet);
        zoneVolumePanel = new ZonePanelController(this, volumePanel, this);
        zoneVolumePanel.initViews();
    }

    private void launchAlexaSetupIfNeeded() {
        // While a setup flow is active, nothing happens; otherwise the activity is opened with no
        // setup flag and no device list.
        if (!AppSession.getInstance().isInSetup()) {
            proceedToAlexaActivity(false, null);
        }
    }

    /**
     * A true result stops navigateStartupFlow at the partner step. false lets it continue to the
     * Wi-Fi step.
     */
    private boolean showNagIfNeeded() {
        boolean showNag = false;

        // Does nag screen need to be displayed?
        boolean bNagScreenDialogComplete = appPreferences.getBooleanPreference("com.solrovia.playfi.preference.NAG_SCREEN_DISPLAY_COMPLETE", false);
        Brand playfiBrand = BrandDefaults.DEFAULT_BRAND;
        // Shows the nag only for two brands, and only while the completion preference is unset.
        // This method reads the preference but never writes it.
        if (playfiBrand != null &&
                (playfiBrand == Brand.DEFINITIVE || BrandDefaults.DEFAULT_BRAND == Brand.POLK_OMNI)
                && !bNagScreenDialogComplete) {

            // Display the nag screen.
            showNag = true;
            showNag();
        }
        return showNag;
    }

    final void showMusicInstructions() {
        replaceFragment(new DishMusicInstructionFragment(), "startup.DishMusicInstructionFragment", false);
    }

    final void showStreamFromUnavailableWarning() {
        Bundle bundle = new Bundle();
        bundle.putString("LineInDialogType", "StreamFromUnavailableWarningDialog");

        // BlurLayerRemovalListener is handed to the dialog; the blur is then added by broadcast.
        presetManager.showDialog(getSupportFragmentManager(), bundle, new BlurLayerRemovalListener(this),
                null);

        // Add the blur layer behind the dialog.
        Intent addBlurLayerIntent = new Intent();
        addBlurLayerIntent.setAction("com.solrovia.playfi.add_blur_layer");
        // add_blur_layer is one of the actions this activity's own receiver registers in onCreate,
        // so this reaches playfiReceiver.
        localBroadcastManager.sendBroadcast(addBlurLayerIntent);
    }

    private void showEula() {
        replaceFragment(new EULAFragment(), "startup.EULAFragment", false);
    }

    /**
     * Runs from onResumeFragments once a startup device search has succeeded. It clears the
     * loading or search screens left on top of the stack.
     */
    final void checkUpdatesOnResume() {

        // If the last fragment entry is the loading fragment, pop it!!
        popLoadingFragment();
        // If the last fragment entry is the search fragment, pop it!!
        popSearchFragment();

        // Asks the update manager singleton with a null device group, the same query
        // checkForUpdates makes through its field.
        UpdateAvailability2 updateCheckStatus = UpdateManager.getInstance().getUpdateAvailability((DeviceGroup) null);

        // Any availability other than NO_UPDATE opens the update screen. Otherwise the start panel
        // expands only when no zone modules are registered.
        if (updateCheckStatus != UpdateAvailability2.NO_UPDATE) {
            showUpdateAvailable();
        } else if (ModuleRegistry.getInstance().countZoneModules() <= 0) {
            // No updates, expand the start panel.
            startPanel.expandBottomSheet();
        }
    }

    private void showLoading() {
        // The only startup screen pushed with skipAnimation true.
        replaceFragment(new LoadingFragment(), "startup.LoadingFragment", true);
    }

    private void transitionToSplashScreen() {
        // A resource flag says whether this build uses an expansion file, and AppSession reports
        // whether it has already been delivered.
        boolean bIsUsingExpansionFile = getResources().getBoolean(R.bool.isPlayFiUsingExpansion);
        boolean bExpansionFileDelivered = appPreferences.isPendingPlaybackCheck();

        Logger.verbose("ModularUI", "MainActivity - transitionToSplashScreenActivity" +
                " - mbTransitionedToExpansionFileDownload:" + transitionedToExpansionDownload + ", bIsUsingExpansionFile: " + bIsUsingExpansionFile + ", bExpansionFileDelivered: " + bExpansionFileDelivered);

        // The downloader starts only if expansion is used, not yet delivered, and not already
        // launched in this run. The method then returns, and onActivityResult plus onResume call
        // it again later, when the guard flag blocks a second launch.
        if (bIsUsingExpansionFile && (bExpansionFileDelivered != true) && (transitionedToExpansionDownload != true)) {
            transitionedToExpansionDownload = true;
            Intent expansionIntent = new Intent(this, UpdateExpansionDownloaderActivity.class);
            startActivityForResult(expansionIntent, 0);
            return;
        }

        // On these devices a counter of write-settings requests is kept. When writing is not
        // allowed and permission is needed, the count rises by one while it is below 10. For
        // example, 9 becomes 10, and the next pass adds nothing. Once writing is allowed, the
        // count goes back to 0.
        if (AppSession.isMarshmallowDevice()) {

            // Check for permission to alter system settings.
            boolean canWrite = Settings.System.canWrite(getApplicationContext());
            int numberOfTimesWeHaveAsked = appPreferences.getIntPreference("com.solrovia.playfi.preference.ASK_WRITE_SETTINGS_COUNT", 0);

            boolean askUsersForWriteSettingsPermission = AppSession.needsWriteSettingsPermission(this);
            Logger.verbose("ModularUI", "MainActivity - canWrite: " + canWrite + ", numberOfTimesWeHaveAsked: " + numberOfTimesWeHaveAsked + ", askUsersForWriteSettingsPermission: " + askUsersForWriteSettingsPermission);

            if ((canWrite == false) && (askUsersForWriteSettingsPermission == true) && (numberOfTimesWeHaveAsked < 10)) {
                // Increase the count of times we've asked.
                numberOfTimesWeHaveAsked++;
                appPreferences.setIntPreference("com.solrovia.playfi.preference.ASK_WRITE_SETTINGS_COUNT", numberOfTimesWeHaveAsked);

            } else if (canWrite) {
                // We now CAN write, set back to 0.
                appPreferences.setIntPreference("com.solrovia.playfi.preference.ASK_WRITE_SETTINGS_COUNT", 0);
            }
        }

        // An accepted EULA enters navigateStartupFlow at the intro step; otherwise it starts at
        // the EULA step.
        if (appPreferences.getBooleanPreference("userAlreadyAgreedToEULA_0", false) == false) {
            navigateStartupFlow(false, false, false, false, false);
        } else {
            navigateStartupFlow(true, false, false, false, false);
        }
    }

    private void showNag() {
        replaceFragment(new NagFragment(), "startup.NagFragment", false);
    }

    final void showSearch() {
        replaceFragment(new SearchFragment(), "startup.SearchFragment", false);
    }

    final void showSettingsWhenReady() {
        if (!AppSession.getInstance().isInSetup()) {
            showSettings();
        }
    }

    final void launchStereoSetup() {
        // Rejects zones with fewer than two devices first. A null or empty list shows "no
        // devices", and one SINGLE_DEVICE shows "only one device". A single device of another type
        // is only logged and falls through to the checks below.
        List<DeviceGroup> allDevices = controllerSdk2.getDevicesForZone(appPreferences.getCurrentZone());

        if ((allDevices == null) || (allDevices.size() <= 1)) {
            int toastStringId = 0;

            if ((allDevices != null) && (allDevices.size() == 1) && (allDevices.get(0).getType() != DeviceGroup.GroupType.SINGLE_DEVICE)) {
                Logger.warn("ModularUI", "launchStereoSetupActivity() - Device in list was not a SINGLE_DEVICE");
            } else {
                if (allDevices == null || allDevices.size() == 0) {
                    toastStringId = R.string.No_PlayFi_Devices;
                } else {
                    toastStringId = R.string.Only_one_device_available;
                }

                Toast.makeText(getApplicationContext(), toastStringId, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        boolean hasIndividualStereoPair = false;
        // Fetches the list again and looks for any stereo-paired group. If one exists, the stereo
        // setup screen opens; otherwise device selection opens with no preselected device.
        List<DeviceGroup> listOfDevices = controllerSdk2.getDevicesForZone(appPreferences.getCurrentZone());

        if ((listOfDevices != null) && (listOfDevices.size() > 0)) {
            for (DeviceGroup aDevice : listOfDevices) {
                if (aDevice != null) {
                    Logger.verbose("ModularUI", "MainActivity - Device: " + aDevice.getGroupLabel() + ", device.getType(): \"" + aDevice.getType() + "\"");
                    if (aDevice.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                        hasIndividualStereoPair = true;
                        break;
                    }
                }
            }
        }


        if (hasIndividualStereoPair) {
            showStereoSetup();
        } else {
            showStereoSelectDevice(null);
        }
    }

    private void showWifi() {
        replaceFragment(new WifiFragment(), "startup.WifiFragment", false);
    }

    /**
     * Tears down each service in order: session, player, controller, setup facade, update manager,
     * module registry. Each field is null-checked first. Called only from cleanupIfKilled for two
     * close behaviours.
     */
    private void manuallyCleanupApp() {
        Logger.debug("ModularUI", "MainActivity - manuallyCleanupApp()");

        // Shutdown local services, messages, and controller to release resources.
        if (appPreferences != null) {
            appPreferences.cleanup();
        }
        if (playerFacade != null) {
            playerFacade.releaseAll();
        }
        if (controllerSdk2 != null) {
            controllerSdk2.shutdown();
        }
        if (appBroadcastManager != null) {
            appBroadcastManager.resetSetup();
        }

        if (updateManager != null) {
            updateManager.shutdown();
        }

        ModuleRegistry.getInstance().reset();

        pendingExtras = null;
    }

    private void onBackPressedMainMenu() {
        // With no paired zones the whole app exits. With one or more, it goes to the home screen
        // and the process keeps running.
        int numberOfPairedZones = controllerSdk2.getNumberOfPairedZones();
        Logger.warn("ModularUI", "MainActivity - onBackPressedMainMenu() - numberOfPairedZones: " + numberOfPairedZones);

        if (numberOfPairedZones == 0) {
            exitApplication();
        } else {
            goToHomeScreen();
        }
    }

    /**
     * Runs the startup sequence from onCreate, and again from onResume after AppSession reports a
     * manual service cleanup. Nearly all of it runs only when consumeFirstLaunch returns true;
     * when it returns false, only logging setup and the launch-extra reads happen.
     */
    private void initializeApp() {
        appPreferences.setAppContext(getApplicationContext());

        // Marks this run as not launched externally before the launch extras are read.
        appPreferences.setLaunchedExternally(false);

        // Private preferences file holding the clean-shutdown flag, the search-on-startup flag and
        // userIntroFinished, the last read again in navigateStartupFlow.
        SharedPreferences sharedPreferences = getSharedPreferences("com.philips.playfi.applicationpreferences", Context.MODE_PRIVATE);
        boolean bIntroBeenShown = appPreferences.consumeFirstLaunch();

        // Enable logging when the app was built with debugging enabled.
        boolean bIsDebugBuild = false;
        PackageManager packageManager = getPackageManager();
        ApplicationInfo applicationInfo = null;

        try {
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            // Tests the debuggable bit of the app's own ApplicationInfo. If the package lookup
            // fails, the result stays false and release logging is used.
            bIsDebugBuild = (applicationInfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        if (bIsDebugBuild) {
            Logger.setFileLoggingEnabled(true);
            Logger.setEnabled(true);
        } else {
            Logger.configure(true, true);
        }
        // Reset so that transitionToSplashScreen may launch the expansion downloader once in this
        // run.
        transitionedToExpansionDownload = false;

        boolean bTempLaunchedFromDriver = false;
        Bundle bundle = getIntent().getExtras();
        boolean bTransitionToAlexaSetup = false;

        if (bundle != null) {
            bTempLaunchedFromDriver = bundle.getBoolean("android.intent.action.EXTRA_PLAYFI_LAUNCHED_FROM_DRIVER", false);
            bTransitionToAlexaSetup = bundle.getBoolean("android.intent.action.EXTRA_PLAYFI_LAUNCHED_FOR_ALEXA_SETUP", false);
            Logger.debug("ModularUI", "MainActivity - bTransitionToAlexaSetup - " + bTransitionToAlexaSetup);

            // The extra is removed from the activity's own intent so a later initializeApp call on
            // the same intent does not send the user back to this setup.
            if (bTransitionToAlexaSetup) {
                // Clear the extra so the next launch doesn't go through this path again.
                getIntent().removeExtra("android.intent.action.EXTRA_PLAYFI_LAUNCHED_FOR_ALEXA_SETUP");
            }
        }

        if (bIntroBeenShown) {
            if (prepareAppState() == false) {
                return;
            }

            Logger.debug("ModularUI", "CHECK: android.os.Build.MANUFACTURER: " + Build.MANUFACTURER + ", android.os.Build.MODEL:" + Build.MODEL);
            Logger.debug("ModularUI", "CHECK: BrandDefaults.DEFAULT_BRAND: " + BrandDefaults.DEFAULT_BRAND);
            Logger.debug("ModularUI", "CHECK: mControllerSdk.thisIsAnAmazonDevice(): " + controllerSdk2.isAmazonPlatform());

            // A missing flag defaults to true. A stored false is rewritten to true and the app
            // exits at once, so the next launch goes through normally.
            if (sharedPreferences.getBoolean("appWasShutdownCleanly", true) == false) {
                SharedPreferences.Editor appPrefsPrefEditor = sharedPreferences.edit();
                appPrefsPrefEditor.putBoolean("appWasShutdownCleanly", true);
                appPrefsPrefEditor.apply();
                exitApplication();
                return;
            }

            boolean bSearchForNotSetupDevicesOnStartup = sharedPreferences.getBoolean("SearchForNotSetupDevicesOnStartup", true);
            appPreferences.setSearchForNotSetupDevices(bSearchForNotSetupDevicesOnStartup);
            // Zone 0 becomes the current zone before the controller services start.
            appPreferences.setCurrentZone(ZoneId.ZONE_0);
            controllerSdk2.startServices();

            // The preset list is loaded before the migration check. The migration screen is pushed
            // without animation, and startup navigation below may push further screens above it;
            // popPresetMigration removes it only while it is on top.
            PresetListManager migrationInstance = PresetListManager.getInstance();
            migrationInstance.load(getApplicationContext());
            boolean needMigration = PresetMigrator.isMigrationRequired(this.getApplication());

            if (needMigration) {
                replaceFragment(new PresetMigrationFragment(), "com.solrovia.playfi.preset.preset_migration_fragment", true);
            }

            // The launch source sets priority: a driver launch opens settings, then the setup
            // extra, then the normal splash and startup flow. Only one of these runs.
            if (bTempLaunchedFromDriver) {
                launchedFromDriver = true;
                showSettingsWhenReady();
            } else if (bTransitionToAlexaSetup) {
                launchAlexaSetupIfNeeded();
            } else {
                transitionToSplashScreen();
            }

            // The DLNA background task starts after whichever branch ran.
            DLNASingleton dlnaSingleton = DLNASingleton.getInstance();
            dlnaSingleton.startBackgroundTask();
        }
    }

    /**
     * Cleans up when the activity finishes without completelyKillTheApp() having been called.
     */
    private void cleanupIfKilled() {
        // Runs from onDestroy. Cleanup happens only when exit was not requested through
        // exitApplication, the activity is finishing, and the close behaviour is one of the two
        // listed.
        if (isExitRequested() == false) {
            if (isFinishing()) {
                Logger.error("ModularUI", "MainActivity - we were killed without calling completelyKillTheApp(), so manually cleaning!!! [" + this + "]");
                if ((PlayFiCloseBehaviors.closeBehavior == PlayFiCloseBehaviors.CloseBehavior.CLOSE_ON_MAIN_MENU) ||
                        (PlayFiCloseBehaviors.closeBehavior == PlayFiCloseBehaviors.CloseBehavior.CLOSE_ALL)) {
                    manuallyCleanupApp();
                }
            }
        }
    }

    /**
     * Same top-only check as the other pop helpers, for the preset migration tag.
     */
    final void popPresetMigration() {
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();

        if (backStackEntryCount > 1) {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1);
            if (backStackEntry.getName().equals("com.solrovia.playfi.preset.preset_migration_fragment")) {
                fragmentManager.popBackStack();
            }
        }
    }

    final void proceedToSetupInstructions() {
        // Three outcomes: no network shows the enable-Wi-Fi dialog, pending controller operations
        // show a "please wait" toast, otherwise the setup instructions activity slides in.
        if (!controllerSdk2.isNetworkAvailable()) {
            showEnableWifiDialog();
        } else if (controllerSdk2.getPendingOperationCount() != 0) {
            Toast.makeText(getApplicationContext(), R.string.Please_Wait, Toast.LENGTH_SHORT).show();
        } else {
            Logger.verbose("ModularUI", "MainActivity - proceedToAddDeviceActivity() - PlayFiServiceConstants.BRAND_SETUP_PAGE_ENABLED: " + false);
            TransitionUtils.startActivityWithTransition(this, SetupInstructionsActivity.class, TransitionUtils.TransitionType.SLIDE_RIGHT);
        }
    }

    final void showDtsVideo() {
        TransitionUtils.startActivityWithTransition(this, DTSVideoActivity.class, TransitionUtils.TransitionType.SLIDE_RIGHT);
    }

    /**
     * Opens the support page through AppSession.openUrl. The two methods below follow the same
     * pattern for the privacy and terms pages.
     */
    final void openFaq() {
        AppSession.openUrl(this, Uri.parse("https://www.vendor.example/support/faq_home.html"));
    }

    final void proceedToMultipleDevices() {
        // Only the network is checked here. Unlike proceedToSetupInstructions, pending operations
        // do not block this path.
        if (!controllerSdk2.isNetworkAvailable()) {
            showEnableWifiDialog();
        } else {
            Logger.verbose("ModularUI", "MainActivity - proceedToAddDeviceActivity()");
            TransitionUtils.startActivityWithTransition(this, SetupMultipleDevicesDetectedActivity.class, TransitionUtils.TransitionType.SLIDE_RIGHT);
        }
    }

    final void openPrivacyPolicy() {
        AppSession.openUrl(this, Uri.parse("https://www.vendor.example/privacy.html"));
    }

    final void proceedToOneDevice() {
        if (!controllerSdk2.isNetworkAvailable()) {
            showEnableWifiDialog();
        } else {
            Logger.verbose("ModularUI", "MainActivity - proceedToAddDeviceActivity()");
            TransitionUtils.startActivityWithTransition(this, SetupOneDeviceDetectedActivity.class, TransitionUtils.TransitionType.SLIDE_RIGHT);
        }
    }

    final void openTermsOfUse() {
        AppSession.openUrl(this, Uri.parse("https://www.vendor.example/toc.html"));
    }

    final void checkForUpdates() {
        // Needs network and at least one device. The controller's device list is requested twice,
        // once for the null test and once for the size.
        if (!controllerSdk2.isNetworkAvailable()) {
            showEnableWifiDialog();
        } else if (controllerSdk2.getAllDevices() != null && controllerSdk2.getAllDevices().size() >= 1) {
            UpdateAvailability2 deviceUpdateAvailableStatus = updateManager.getUpdateAvailability((DeviceGroup) null);

            if (deviceUpdateAvailableStatus != UpdateAvailability2.NO_UPDATE) {
                // Go back to the module fragment, and then onto the update available screen.
                popToFragment("ModuleFragment");
                showUpdateAvailable();
            } else {
                Toast.makeText(getApplicationContext(), R.string.Software_Up_To_Date_Verbose, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.No_PlayFi_Devices, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets up the controller listener so we are notified when the state of
     * devices on the network change.
     */
    private void registerControllerListener() {
        // Each call registers a new DeviceDiscoveryListener. navigateStartupFlow calls it whenever
        // it reaches the search step.
        controllerSdk2.addListener(new DeviceDiscoveryListener(this));
    }

    final void showAbout() {
        replaceFragment(new AboutFragment(), "AboutFragment", false);
    }

    private void initAddRemovePanel() {
        View addRemoveSwitchSpeakerPanel = findViewById(R.id.add_remove_switch_speakers_bottom_sheet);
        // This activity is the PanelStateListener, so onPanelShown and onPanelHidden below are its
        // callbacks.
        addRemovePanel = new AddRemoveSwitchSpeakersPanel(this, addRemoveSwitchSpeakerPanel, this);
        addRemovePanel.initViews();
    }

    final void showAdvancedSettings() {
        replaceFragment(new AdvancedSettingsFragment(), "AdvancedSettingsFragment", false);
    }

    final void showPresetFragment() {
        replaceFragment(new PresetFragment(), "preset.ui.PresetFragment", false);
    }

    final void showRecentFragment() {
        replaceFragment(new RecentFragment(), "preset.ui.RecentFragment", false);
    }

    final void showAutoDelayCalibration() {
        replaceFragment(new SyncHelperFragment(), "AutoDelayCalibrationFragment", false);
    }

    final void showDspDelay() {
        replaceFragment(new DSPDelayFragment(), "DSPDelayFragment", false);
    }

    final void showLearnMore() {
        replaceFragment(new LearnMoreFragment(), "LearnMoreFragment", false);
    }

    final void showLicenses() {
        replaceFragment(new LicensesFragment(), "LicensesFragment", false);
    }

    final void showModuleFragment() {
        replaceFragment(new ModuleFragment(), "ModuleFragment", false);
    }

    final void showMusicService() {
        replaceFragment(new MusicServicesFragment(), "MusicServiceFragment", false);
    }

    private void showTvSetup() {
        replaceFragment(new PhilipsTVSetupFragment(), "PhilipsTVSetupFragment", false);
    }

    final void showPlayFiGroups() {
        replaceFragment(new PlayFiGroupsFragment(), "PlayFiGroupsFragment", false);
    }

    final void showPlayFiPresets() {
        replaceFragment(new PlayFiPresetGridFragment(), "PlayFiPresetFragment", false);
    }

    final void showPowerSleepMode() {
        replaceFragment(new PowerSleepModeFragment(), "PowerSleepModeFragment", false);
    }

    final void showRenameSelectDevice() {
        replaceFragment(new RenameSelectDeviceFragment(), "RenameSelectDeviceFragment", false);
    }

    final void showSettings() {
        replaceFragment(new SettingsFragment(), "SettingsFragment", false);
    }

    /**
     * Initializes the start panel bottom sheet container.
     */
    private void initBottomSheet() {
        // Runs before fragmentManager is assigned in onCreate, which is why the pager gets the
        // support fragment manager directly.
        View container = findViewById(R.id.bottom_sheet_container);
        startPanel = new StartPanelController(this, container, this);
        startPanel.setupPager(this.getSupportFragmentManager());
    }

    private void configureStatusBar() {
        // On API 23 and up the decor view's system UI flags are reset to 0. Older versions clear
        // translucent status and paint the status bar with the header colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6 or higher
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(0);
        } else {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int headerColor = ContextCompat.getColor(this, R.color.modular_header_background_color);
            window.setStatusBarColor(headerColor);
        }
    }

    final void showStereoSetup() {
        replaceFragment(new StereoSetupFragment(), "StereoSetupFragment", false);
    }

    final void showSurroundSoundReceiverSetup() {
        replaceFragment(new RearSetupWizardFragment(), "SurroundSoundReceiverSetupFragment", false);
    }

    /**
     * Collapses the start panel whatever its current state, unlike dismissStartPanelIfNeeded.
     */
    public void collapseStartPanel() {
        startPanel.collapseBottomSheet();
    }

    /**
     * Handles the hardware volume keys when they are released.
     *
     * @param event KeyEvent that was sent for Hardware Volume Key interception.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Both volume keys are consumed on press and on release, but volume changes only on
        // ACTION_UP, so one press gives one step. The step applies to the active zone of the
        // fragment tagged ModuleFragment. Every other key goes to the default dispatch.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_UP) {
                    ModuleFragment moduleFragment = (ModuleFragment) fragmentManager.findFragmentByTag("ModuleFragment");
                    controllerSdk2.increaseVolume(moduleFragment.getActiveZone(), null);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    ModuleFragment moduleFragment = (ModuleFragment) fragmentManager.findFragmentByTag("ModuleFragment");
                    controllerSdk2.decreaseVolume(moduleFragment.getActiveZone(), null);
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // While the blur layer is visible, touches are offered to the zone volume panel first and
        // to the add/remove panel only if the first declines. A handled touch returns false and
        // never reaches the views underneath.
        if (blurView != null && blurView.getVisibility() == View.VISIBLE) {
            if (zoneVolumePanel.handleTouchOutside(event) || addRemovePanel.onTouchOutside(event)) {
                return false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void resetUIBackToMainMenuAndShowInternetLostDialog() {
        // The internet-lost dialog is built before the inherited reset to the main menu runs.
        showErrorDialog("com.solrovia.playfi.error_dialog_internet_connection_lost");
        super.resetUIBackToMainMenuAndShowInternetLostDialog();
    }

    @Override
    public void showWifiLostDialog2() {
        // Logs, then leaves the dialog handling to the inherited implementation.
        Logger.error("ModularUI", "MainActivity - showWifiLostDialog()");
        super.showWifiLostDialog2();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The startup flow is re-run on the next resume.
        if (resultCode == 5001) {
            expansionResultPending = true;
        }
        // Every result, including 5001, is still passed to the inherited handler.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in three tiers: any expanded panel, then the top back-stack entry, then
        // the main-menu rule when only the bottom entry is left.
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();

        // 3 is the expanded state of the bottom sheet panels.
        if (addRemovePanel.getPanelState() == 3 ||
                zoneVolumePanel.getSheetState() == 3 ||
                startPanel.getSheetState() == 3) {
            // All three panels close together even if only one was expanded, and no fragment is
            // popped on this press.
            addRemovePanel.hidePanel();
            zoneVolumePanel.hidePanel();
            startPanel.collapseBottomSheet();
        } else {
            if (backStackEntryCount > 1) {
                FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1);
                // replaceFragment uses the same string for the tag and the entry name, so the
                // entry name finds the live fragment.
                String fragmentName = backStackEntry.getName();

                // Let the fragment decide whether it may be removed from the back stack.
                Fragment fragment = fragmentManager.findFragmentByTag(fragmentName);
                boolean shouldRemoveFragment = true;

                if (fragment instanceof Toggleable) {
                    // A Toggleable fragment that reports false keeps itself on the stack, and the
                    // back press does nothing further.
                    shouldRemoveFragment = ((Toggleable) fragment).isToggled();
                }

                if (shouldRemoveFragment) {
                    switch (fragmentName) {
                        case "UpdateAvailableFragment":
                            // Leaving the update offer always goes through the stop-update dialog
                            // and is never popped directly.
                            showStopUpdateDialog();

                            break;
                        case "UpdatePlayFiDeviceSoftwareFragment":
                            // The progress screen pops only once every device is in a terminal
                            // state (see allUpdatesFinished); otherwise the stop-update dialog is
                            // shown.
                            if (allUpdatesFinished()) {
                                fragmentManager.popBackStack();
                            } else {
                                showStopUpdateDialog();
                            }
                            break;
                        case "SettingsFragment":
                            // A driver launch relaunches the driver and clears the flag before
                            // popping, so later visits to settings pop normally.
                            if (launchedFromDriver) {
                                AppSession.getInstance().launchPlayFiDriver(this);
                            }

                            launchedFromDriver = false;

                            fragmentManager.popBackStack();
                            break;
                        // Backing out of these three startup screens exits the whole app instead
                        // of popping.
                        case "startup.EULAFragment":
                        case "startup.WifiFragment":
                        case "startup.SearchFragment":
                            // Finish the activity.
                            exitApplication();
                            break;
                        default:
                            fragmentManager.popBackStack();
                            break;
                    }
                }
            } else {
                onBackPressedMainMenu();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("ModularUI", "MainActivity - onCreate()");

        // The singletons are fetched before the brought-to-front check, so they are set on both
        // paths.
        controllerSdk2 = PlayFiController.getInstance();
        appBroadcastManager = SetupFacade.getInstance();
        updateManager = UpdateManager.getInstance();

        appPreferences = AppSession.getInstance();
        presetManager = new SpeakerDialogs(getApplicationContext());

        // For an intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT, super.onCreate still runs, as the
        // platform requires, and then the activity finishes without building views or receivers.
        // onDestroy checks the same flag and skips its teardown.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            super.onCreate(savedInstanceState);
            finishWithMessage("onCreate - FLAG_ACTIVITY_BROUGHT_TO_FRONT isn't set");
            return;
        }

        // Called before super.onCreate on the normal path only.
        markAsLauncherActivity();

        super.onCreate(savedInstanceState);

        // The layout must be set before the three panel initializers, since each finds its
        // container by ID.
        setContentView(R.layout.modular_speaker_activity);
        initToolbar();
        configureStatusBar();
        initBottomSheet();
        initZoneVolumePanel();
        initAddRemovePanel();

        fragmentManager = getSupportFragmentManager();

        // Only add the module fragment on a fresh start.
        if (savedInstanceState == null) {
            // The home fragment becomes the bottom back-stack entry. Every pop helper keeps that
            // entry because it acts only when the stack has more than one entry.
            showModuleFragment();

            RatingUtility.incrementCounter("com.solrovia.playfi.app_opened_since_installation_key");
            RatingUtility.incrementCounter("com.solrovia.playfi.app_opened_since_caprica_update_key");
        }

        // Startup runs after the home fragment is queued, so startup screens stack above it.
        initializeApp();

        // One filter covers every navigation, panel, startup, error and blur action this activity
        // answers. playfiReceiver handles all of them.
        IntentFilter iFilter = new IntentFilter();

        iFilter.addAction("com.solrovia.playfi.speaker.module_fragment");
        iFilter.addAction("com.solrovia.playfi.speaker.music_service_fragment");
        iFilter.addAction("com.solrovia.playfi.speaker.ui.startup.search_fragment");
        iFilter.addAction("com.solrovia.playfi.speaker.action.launch_source_browser");
        iFilter.addAction("com.solrovia.playfi.speaker.action.launch_start_panel");
        iFilter.addAction("com.solrovia.playfi.speaker.action.launch_zone_volume_panel");
        iFilter.addAction("com.solrovia.playfi.speaker.action.launch_add_remove_switch_speaker_panel");
        iFilter.addAction("com.solrovia.playfi.surround_sound.list_fragment");
        iFilter.addAction("com.solrovia.playfi.surround_sound.rename_fragment");
        iFilter.addAction("com.solrovia.playfi.surround_sound.setup_fragment");
        iFilter.addAction("com.solrovia.playfi.surround_sound.speaker_setup_fragment");
        iFilter.addAction("com.solrovia.playfi.surround_sound.receiver_setup_fragment");
        iFilter.addAction("com.solrovia.playfi.surround_sound.two_rear_setup_fragment");
        iFilter.addAction("com.solrovia.playfi.surround_sound.one_rear_setup_fragment");
        iFilter.addAction("com.solrovia.playfi.surround_sound.select_speaker_setup_fragment");
        iFilter.addAction("com.solrovia.playfi.surround_sound.select_distance_setup_fragment");
        iFilter.addAction("com.solrovia.playfi.surround_sound.check_left_speaker_fragment");
        iFilter.addAction("com.solrovia.playfi.surround_sound.switch_left_right_speaker_fragment");
        iFilter.addAction("com.solrovia.playfi.surround_sound.setup_progress_fragment");
        iFilter.addAction("com.solrovia.playfi.surround_sound.edit_intro_fragment");
        iFilter.addAction("com.solrovia.playfi.surround_sound.edit_level_fragment");
        iFilter.addAction("com.solrovia.playfi.surround_sound.edit_distance_fragment");
        iFilter.addAction("com.solrovia.playfi.surround_sound.delete_fragment");
        iFilter.addAction("com.solrovia.playfi.autodelaycalibration.auto_delay_calibration_fragment");
        iFilter.addAction("com.solrovia.playfi.autodelaycalibration.auto_delay_calibration_progress_fragment");
        iFilter.addAction("com.solrovia.playfi.speaker.ui.update.update_available_fragment");
        iFilter.addAction("com.solrovia.playfi.speaker.ui.update.update_playfi_device_software_fragment");
        iFilter.addAction("com.solrovia.playfi.speaker.playfi_groups_fragment");
        iFilter.addAction("com.solrovia.playfi.speaker.playfi_group_name_fragment");
        iFilter.addAction("com.solrovia.playfi.speaker.playfi_group_select_device_fragment");
        iFilter.addAction("com.solrovia.playfi.preset.ui.recent_fragment");
        iFilter.addAction("com.solrovia.playfi.preset.ui.preset_fragment");
        iFilter.addAction("com.solrovia.playfi.preset.ui.preset_settings_fragment");
        iFilter.addAction("com.solrovia.playfi.preset.ui.hardware_preset_fragment");
        iFilter.addAction("com.solrovia.playfi.preset.ui.hardware_preset_select_fragment");
        iFilter.addAction("com.solrovia.playfi.preset.ui.hardware_preset_stereo_select_fragment");
        iFilter.addAction("com.solrovia.playfi.preset.ui.hardware_preset_setting_fragment");
        iFilter.addAction("com.solrovia.playfi.preset.ui.hardware_preset_settings_repeat_mode_dialog_fragment");
        iFilter.addAction("com.solrovia.playfi.preset.ui.hardware_preset_settings_single_speaker_fragment");
        iFilter.addAction("com.solrovia.playfi.preset.ui.hardware_preset_settings_speakers_fragment");
        iFilter.addAction("com.solrovia.playfi.preset.ui.hardware_preset_settings_volume_override_dialog_fragment");
        iFilter.addAction("com.solrovia.playfi.preset.migration.preset_migration_fragment");
        iFilter.addAction("com.solrovia.playfi.preset.preset_playback_notification_service_complete");
        iFilter.addAction("com.solrovia.playfi.speaker.spotify_activity");
        iFilter.addAction("com.solrovia.playfi.speaker.line_in_setup_activity");
        iFilter.addAction("com.solrovia.playfi.speaker.line_in_activity");
        iFilter.addAction("com.solrovia.playfi.speaker.line_in_edit_activity");
        iFilter.addAction("com.solrovia.playfi.speaker.rename_activity");
        iFilter.addAction("com.solrovia.playfi.preset.hardware_preset_activity");
        iFilter.addAction("com.solrovia.playfi.speaker.stereo_setup_activity");
        iFilter.addAction("com.solrovia.playfi.speaker.settings_activity");
        iFilter.addAction("com.solrovia.playfi.speaker.partner_service");

        // Music service actions
        iFilter.addAction("com.solrovia.playfi.speaker.action.launch_music_service_activity");
        iFilter.addAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_now_playing");
        iFilter.addAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");

        iFilter.addAction("com.solrovia.playfi.speaker.show_saved_preset_dialog");
        iFilter.addAction("com.solrovia.playfi.speaker.finish_current_fragment");
        iFilter.addAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        iFilter.addAction("com.solrovia.playfi.update_action_bar_separator_color");

        // Primary device actions
        iFilter.addAction("com.solrovia.playfi.speaker.action.primary_device_power_off");
        iFilter.addAction("com.solrovia.playfi.speaker.action.primary_device_source_switch");
        iFilter.addAction("com.solrovia.playfi.speaker.action.primary_device_taken_over");
        iFilter.addAction("com.solrovia.playfi.speaker.action.primary_device_remote_closed");
        iFilter.addAction("com.solrovia.playfi.speaker.action.communication_lost");

        // Settings actions
        iFilter.addAction("com.solrovia.playfi.settings.settings_fragment");
        iFilter.addAction("com.solrovia.playfi.settings.about_fragment");
        iFilter.addAction("com.solrovia.playfi.settings.troubleshooting_fragment");
        iFilter.addAction("com.solrovia.playfi.setting.learn_more_fragment");
        iFilter.addAction("com.solrovia.playfi.setting.dts_video_dialog_fragment");
        iFilter.addAction("com.solrovia.playfi.settings.licenses_fragment");
        iFilter.addAction("com.solrovia.playfi.settings.power_sleep_mode_fragment");
        iFilter.addAction("com.solrovia.playfi.settings.advanced_settings_fragment");
        iFilter.addAction("com.solrovia.playfi.settings.dsp_delay_fragment");

        // Amazon Alexa Setup
        iFilter.addAction("com.solrovia.playfi.settings.amazon_alexa");

        iFilter.addAction("com.solrovia.playfi.preset.ui.playfi_preset_fragment");
        iFilter.addAction("com.solrovia.playfi.settings.add_device_activity");
        iFilter.addAction("com.solrovia.playfi.settings.update_system");
        iFilter.addAction("com.solrovia.playfi.settings.privacy_policy");
        iFilter.addAction("com.solrovia.playfi.settings.terms_and_conditions");
        iFilter.addAction("com.solrovia.playfi.settings.faq");
        iFilter.addAction("com.solrovia.playfi.settings.exit_application");

        // Stereo Actions
        iFilter.addAction("com.solrovia.playfi.speaker.ui.stereo.stereo_edit_fragment");
        iFilter.addAction("com.solrovia.playfi.speaker.ui.stereo.stereo_name_fragment");
        iFilter.addAction("com.solrovia.playfi.speaker.ui.stereo.stereo_select_device_fragment");
        iFilter.addAction("com.solrovia.playfi.speaker.ui.stereo.stereo_setup_fragment");
        iFilter.addAction("com.solrovia.playfi.speaker.ui.stereo.stereo_choose_name_fragment");

        // Rename Actions
        iFilter.addAction("com.solrovia.playfi.speaker.ui.rename.rename_alexa_fragment");
        iFilter.addAction("com.solrovia.playfi.speaker.ui.rename.rename_choose_name_fragment");
        iFilter.addAction("com.solrovia.playfi.speaker.ui.rename.rename_custom_name_fragment");
        iFilter.addAction("com.solrovia.playfi.speaker.ui.rename.rename_select_device_fragment");
        iFilter.addAction("com.solrovia.playfi.speaker.ui.rename.stereo_device_rename_fragment");

        // Startup Actions
        iFilter.addAction("com.solrovia.playfi.speaker.startup.eula_fragment_complete");
        iFilter.addAction("com.solrovia.playfi.speaker.startup.nag_fragment_complete");
        iFilter.addAction("com.solrovia.playfi.speaker.startup.search_fragment_complete");
        iFilter.addAction("com.solrovia.playfi.speaker.startup.search_fragment_add_device");
        iFilter.addAction("com.solrovia.playfi.speaker.startup.wifi_fragment_complete");
        iFilter.addAction("com.solrovia.playfi.speaker.startup.dish_music_instruction_complete");
        iFilter.addAction("com.solrovia.playfi.speaker.ui.startup.dish_music_instruction_fragment");
        iFilter.addAction("com.solrovia.playfi.speaker.playfi_error_dialog_fragment");

        // Setup Blur Layer
        iFilter.addAction("com.solrovia.playfi.add_blur_layer");
        iFilter.addAction("com.solrovia.playfi.remove_blur_layer");
        iFilter.addAction("com.solrovia.playfi.on_preset_select_close_start_panel");
        iFilter.addAction("com.solrovia.playfi.close_start_panel");
        iFilter.addAction("com.solrovia.playfi.show_footer_divider");
        iFilter.addAction("com.solrovia.playfi.hide_footer_divider");
        iFilter.addAction("com.solrovia.playfi.stream_from_unavailable");
        iFilter.addAction("com.solrovia.playfi.speaker.action.switch_to_default_or_clm_audio_mode");

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        playfiReceiver = new ActivityIntentReceiver(this);
        // Local broadcasts stay within this process. Anything sent through localBroadcastManager
        // with one of these actions reaches this activity while it is registered.
        localBroadcastManager.registerReceiver(playfiReceiver, iFilter);

        // Push notifications count as opted in when the preference has never been written.
        boolean isOptedIn =
                appPreferences.getBooleanPreference("com.solrovia.playfi.preference.push_notification_preference", true);

        appPreferences.setPushNotificationsEnabled(isOptedIn, false);
    }

    @Override
    public void onDestroy() {
        Logger.debug("ModularUI", "MainActivity - onDestroy()");
        // The inherited teardown runs first, then this activity's own resources are released.
        super.onDestroy();

        // The brought-to-front path registered no receiver and built no panels, so nothing is
        // released there.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Activity brought to front case
        } else {
            if (localBroadcastManager != null) {
                localBroadcastManager.unregisterReceiver(playfiReceiver);
            }

            if (errorDialog != null) {
                errorDialog.dismiss();
                errorDialog = null;
            }

            if (secondaryDialog != null) {
                secondaryDialog.dismiss();
                secondaryDialog = null;
            }

            if (addRemovePanel != null) {
                addRemovePanel.release();
            }

            // Runs last, after dialogs and panels are released.
            cleanupIfKilled();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug("ModularUI", "MainActivity - onNewIntent() Intent [" + intent + "]");

        // Transition settings from the new intent are applied at once, but its extras wait for
        // onResume.
        AppSession.applyTransitionFromIntent(this, intent);

        // The extras are handled in onResume.
        pendingExtras = intent.getExtras();
    }

    // The home button acts like back.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        Logger.debug("ModularUI", "MainActivity - onPause()");
        // resumed is cleared after the inherited pause has run.
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.debug("ModularUI", "MainActivity - onRestoreInstanceState() [" + this + "]");

        super.onRestoreInstanceState(savedInstanceState);

        // Restore state members from saved instance.
        boolean bShowAlertDialog = savedInstanceState.getBoolean("com.solrovia.playfi.alert_dialog_app_error");
        errorDialogKey = savedInstanceState.getString("com.solrovia.playfi.alert_dialog_app_error_extra");
        if (bShowAlertDialog && (errorDialogKey != null)) {
            showErrorDialog(errorDialogKey);
        }

        startupFoundDevices = savedInstanceState.getBoolean("startup_found_devices", false);

        // Get the current start panel state
        int panelState = savedInstanceState.getInt("com.solrovia.playfi.start_panel_state");
        if (panelState == 4) {
            startPanel.collapseBottomSheet();
        } else if (panelState == 3) {
            startPanel.expandBottomSheet();
        }

        // Handle Start Panel Mode
        ListeningZone mode = (ListeningZone) savedInstanceState.getSerializable("com.solrovia.playfi.start_panel_mode");
        // A saved mode is restored into the module registry, and the footer separator is refreshed
        // to match.
        if (mode != null && startPanel != null) {
            ModuleRegistry.getInstance().setProvider(mode);
            startPanel.updateFooterSeparator();
        }

        // Get the info on which zones/devices were showing on the zone volume panel
        ZonePanelController.FilterMode list_type = (ZonePanelController.FilterMode) savedInstanceState.getSerializable("zone_volume_panel_speaker_list_state");
        if (zoneVolumePanel == null) {
            initZoneVolumePanel();
        }

        if (zoneVolumePanel != null && list_type != null) {
            showZoneVolumePanel(controllerSdk2.getCurrentZone());
        }
    }

    @Override
    protected void onResume() {
        Logger.debug("ModularUI", "MainActivity - onResume()");
        super.onResume();
        // resumed is set before the queued broadcasts are resent.
        resumed = true;

        {
            // Handle intents that are pending from our onPause phase
            for (Intent anIntent : pendingIntents) {
                Logger.debug("ModularUI", "MainActivity - onResume() - Process pending intent [" + anIntent + "]");

                localBroadcastManager.sendBroadcast(anIntent);
            }

            pendingIntents.clear();
        }

        // After a manual service cleanup, startup runs again, the top entry is popped, and a fresh
        // home fragment is pushed.
        if (appPreferences.manuallyCleanedUpService()) {
            Logger.warn("ModularUI", "mApp.manuallyCleanedUpService() about to call onCreateMainMenu()");

            initializeApp();
            fragmentManager.popBackStack();
            showModuleFragment();
        }

        // Extras from onNewIntent are handled after any re-initialisation above, so their actions
        // act on a ready state.
        if (pendingExtras != null) {
            checkExtras(pendingExtras);
            pendingExtras = null;
        }

        // Resumes startup after the expansion downloader returned, then clears the flag so later
        // resumes skip this.
        if (expansionResultPending) {
            transitionToSplashScreen();
            expansionResultPending = false;
        }

        // A rating prompt that was visible before the pause is shown again.
        if (RatingUtility.getRatingDialogVisible()) {
            RatingUtility.showRatingPrompt(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        Logger.debug("ModularUI", "MainActivity - onSaveInstanceState() [" + this + "]");

        if (errorDialog != null) {
            // Saves whether the dialog is still showing along with its key. onRestoreInstanceState
            // needs both to rebuild it.
            savedInstanceState.putBoolean("com.solrovia.playfi.alert_dialog_app_error", errorDialog.isShowing());
            savedInstanceState.putString("com.solrovia.playfi.alert_dialog_app_error_extra", errorDialogKey);
        }

        savedInstanceState.putBoolean("startup_found_devices", startupFoundDevices);

        // Save the state of the start panel and the mode it's in
        savedInstanceState.putInt("com.solrovia.playfi.start_panel_state", startPanel.getSheetState());
        savedInstanceState.putSerializable("com.solrovia.playfi.start_panel_mode", ModuleRegistry.getInstance().getProvider());

        // Only an expanded zone panel saves its filter mode; onRestoreInstanceState treats a
        // missing entry as "leave closed".
        if (zoneVolumePanel != null && zoneVolumePanel.getSheetState() == 3) {
            savedInstanceState.putSerializable("zone_volume_panel_speaker_list_state", zoneVolumePanel.getFilterMode());
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Shows the blur layer behind the start panel and other bottom sheets.
     */
    public void showBlurLayer() {

        // The blur source is the content root, and the window background clears each frame before
        // drawing.
        View decorView = getWindow().getDecorView();

        ViewGroup rootView = decorView.findViewById(android.R.id.content);

        // Drawable drawn at the beginning of each blurred frame.
        Drawable windowBackground = decorView.getBackground();

        blurView = findViewById(R.id.blurView);
        // Every call sets up the blur again. Auto-update is off, so the blurred image is a
        // snapshot rather than a live view, with radius 10.
        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new eightbitlab.com.blurview.RenderScriptBlur(this))
                .setBlurRadius(10.0F)
                .setBlurAutoUpdate(false)
                .setHasFixedTransformationMatrix(false);

        // The view is made visible before the fade, so the fade-in starts from whatever alpha the
        // last hide left, 0 after a completed hide.
        blurView.setVisibility(View.VISIBLE);
        blurView.animate().alpha(1.0f).setDuration(350L);
    }

    /**
     * Hides the blur layer behind the start panel and other bottom sheets.
     */
    public void hideBlurLayer() {
        if (blurView != null && blurView.getVisibility() == View.VISIBLE) {
            // Fades to 0 over 350 ms and sets GONE only when the fade ends, so during the fade
            // dispatchTouchEvent still routes touches to the panels.
            blurView.animate().alpha(0.0f).setDuration(350L)
                    .withEndAction(() -> blurView.setVisibility(View.GONE));
        }
    }

    /**
     * Collapses the zone volume panel and the add/remove or switch speakers panel.
     */
    public void hideOverlays() {
        // Only these two panels are hidden; the start panel keeps its state.
        addRemovePanel.hidePanel();
        zoneVolumePanel.hidePanel();
    }

    public void sendRefreshSpeakerList() {
        Intent refreshSpeakerListIntent = new Intent();
        // Asks listeners on the local bus to reload their speaker lists. This action is not in
        // this activity's own filter.
        refreshSpeakerListIntent.setAction("com.solrovia.playfi.speaker.refresh_speaker_list");
        localBroadcastManager.sendBroadcast(refreshSpeakerListIntent);
    }

    void launchSpotify(boolean launchSpotifyGroups) {
        Bundle bundle = new Bundle();
        // The flag travels to the started activity as a bundle extra, and the activity slides in
        // from the right.
        bundle.putBoolean("com.solrovia.playfi.spotify.extra.launch_spotify_groups_boolean", launchSpotifyGroups);
        TransitionUtils.startActivityWithTransition(this, SpotifyActivity.class, TransitionUtils.TransitionType.SLIDE_RIGHT, bundle);
    }

    final void popToFragment(String tag) {
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();

        // Flag 0 keeps the entry named by tag and pops everything above it. A tag not on the stack
        // pops nothing, and a one-entry stack is never touched.
        if (backStackEntryCount > 1) {
            fragmentManager.popBackStack(tag, 0);
        }
    }

    /**
     * Switches fragments to rename Amazon Alexa
     *
     * @param returnFragmentTag Tag of the fragment from which the transition was initiated
     */
    final void showRenameAlexa(final String returnFragmentTag) {
        Fragment renameAlexaFragment = new RenameAlexaFragment();
        Bundle args = new Bundle();
        // The calling screen's tag is passed as an argument so the rename screen knows which entry
        // to return to.
        args.putString("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", returnFragmentTag);
        renameAlexaFragment.setArguments(args);
        replaceFragment(renameAlexaFragment, "RenameAlexaFragment", false);
    }

    /**
     * Do not allow the dialog to be dismissed by the back key.
     *
     * @param pErrorKey Value to specify the message to output.
     */
    private void showErrorDialog(String pErrorKey) {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }

        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(this);

        // Make sure the user doesn't accidentally dismiss the dialog by pressing back.
        errorDialogBuilder.setCancelable(false);
        // The dialog cannot be cancelled, and back key presses go to DialogBackKeyListener.
        errorDialogBuilder.setOnKeyListener(new DialogBackKeyListener(this));

        // The key is stored before the dialog is built, so onSaveInstanceState can save it even
        // for an unrecognised key.
        errorDialogKey = pErrorKey;

        int errorType = -1;

        // Only three keys are recognised. Any other key leaves errorType at -1, and the dialog is
        // built with no icon, title, message or button.
        switch (pErrorKey) {
            case "com.solrovia.playfi.error_dialog_service_in_use_by_other_zone":
                errorType = 0;
                break;
            case "com.solrovia.playfi.error_dialog_wifi_lost":
                errorType = 1;
                break;
            case "com.solrovia.playfi.error_dialog_internet_connection_lost":
                errorType = 2;
                break;
            default:
                break;
        }

        switch (errorType) {
            case 0:
                errorDialogBuilder.setIcon(R.drawable.warning_icon_yellow);
                errorDialogBuilder.setTitle(R.string.Service_Not_Available);
                errorDialogBuilder.setMessage(R.string.This_music_service_is_being_used_in_another_zone);

                // A null listener means the OK button just dismisses the dialog.
                errorDialogBuilder.setPositiveButton(android.R.string.ok, null);
                break;
            case 1:
                errorDialogBuilder.setIcon(R.drawable.warning_icon_yellow);
                errorDialogBuilder.setTitle(R.string.Communication_Lost);
                errorDialogBuilder.setMessage(R.string.Communication_with_the_primary_PlayFi_device_was_lost);

                errorDialogBuilder.setPositiveButton(android.R.string.ok, null);
                break;
            case 2:
                errorDialogBuilder.setIcon(R.drawable.warning_icon_yellow);
                errorDialogBuilder.setTitle(R.string.Network_Problems);
                errorDialogBuilder.setMessage(R.string.No_Internet_Connection);

                errorDialogBuilder.setPositiveButton(android.R.string.ok, null);
                break;
        }

        errorDialog = errorDialogBuilder.create();
        errorDialog.show();
    }

    @Override
    public void onPanelHidden() {
        // Hiding the add/remove panel also removes the blur layer.
        hideBlurLayer();
    }

    @Override
    protected void onResumeFragments() {
        Logger.debug("ModularUI", "MainActivity - onResumeFragments()");
        super.onResumeFragments();

        // The flag is cleared before use so update checks run once per flag. Running here, after
        // fragments are resumed, lets the pops and transactions in checkUpdatesOnResume take
        // effect.
        if (startupFoundDevices) {
            startupFoundDevices = false;
            checkUpdatesOnResume();
        }
    }

    @Override
    protected boolean isSearchOnResumeDisabled() {
        // Any active AppSession session turns off the inherited search on resume.
        boolean containsControllerSearchBlockingActions = appPreferences.hasActiveSessions();

        Logger.verbose("ModularUI", "Switch - containsControllerSearchBlockingActions: " + containsControllerSearchBlockingActions);

        return containsControllerSearchBlockingActions;
    }

    @Override
    public void exitApplication() {
        // Shared singletons are reset before the inherited exit. The DLNA runnable runs on its own
        // thread so this method does not wait for it.
        Logger.verbose("ModularUI", "MainActivity - completelyKillTheApp()");

        if (appPreferences != null) {
            appPreferences.cleanup();
        }

        ModuleRegistry.getInstance().reset();
        SetupFacade.getInstance().resetSetup();
        UpdateManager.getInstance().shutdown();

        new Thread(new DlnaEnableRunnable(this)).start();

        super.exitApplication();
    }

    @Override
    protected void onCloseApplicationFromBackground() {
        // A close broadcast with no extra goes out before moving to the home screen, then the
        // inherited handler runs.
        closeServiceActivity((String) null);

        goToHomeScreen();

        super.onCloseApplicationFromBackground();
    }

    /**
     * Opens the zone volume bottom panel.
     *
     * @param zone Zone for which to show zone volume
     */
    public void showZoneVolumePanel(final ZoneId zone) {
        // The blur is shown first. If zone modules exist, the panel filters to the zone with true;
        // otherwise it lists every device with false.
        showBlurLayer();
        if (ModuleRegistry.getInstance().countZoneModules() != 0) {
            zoneVolumePanel.showZoneAndFilter(zone, ZonePanelController.FilterMode.ZONE, true);
        } else {
            zoneVolumePanel.showZoneAndFilter(zone, ZonePanelController.FilterMode.ALL, false);
        }
    }

    @Override
    public void onExpanded() {
        // Tells listeners on the local bus that the zone volume panel expanded; onHidden sends the
        // matching collapsed action.
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.extra.zone_volume_panel_expanded");
        localBroadcastManager.sendBroadcast(i);
    }

    void showSurroundSoundEditLevel(SpeakerSetupConfig config) {
        RearLevelSettingsFragment fragment;
        // A single-rear config maps to the one-rear list, and both two-rear variants map to the
        // two-rear list. Any other value throws before a transaction starts.
        switch (config.getFirstStereoSecondaryId()) {
            case SINGLE_REAR_SETUP:
                fragment = RearChannelOneRearEditLevelListFragment.newInstance(config);
                break;
            case TWO_REAR_SETUP:
            case SINGLE_RECEIVER_TWO_REAR_SETUP:
                fragment = RearChannelTwoRearEditLevelListFragment.newInstance(config);
                break;
            default:
                fragment = null;
                break;
        }
        if (fragment == null) {
            throw new IllegalStateException("Invalid Setup Type");
        }
        replaceFragment(fragment, "SurroundSoundEditLevelFragment", false);
    }

    @Override
    protected void onZoneRemovedHook(ZoneId changedZone) {
        Logger.debug("ModularUI", "onPlayFiStateChanged - " + changedZone);

        // The inherited hook runs first. The home fragment then refreshes only the zone that
        // changed, and nothing happens if that fragment or the zone is absent.
        super.onZoneRemovedHook(changedZone);

        ModuleFragment moduleFragment = (ModuleFragment) fragmentManager.findFragmentByTag("ModuleFragment");

        if (moduleFragment != null) {
            if (changedZone != null) {
                Logger.debug("ModularUI", "onPlayFiStateChanged - " + changedZone + ", calling updateModuleState(zoneEnum)");
                moduleFragment.updateModuleState(changedZone);
            }
        }
    }

    @Override
    protected void onZoneHookNoOp(ZoneId zoneEnum) {
        super.onZoneHookNoOp(zoneEnum);

        // After the inherited hook, AppSession opens the now-playing screen for the source kind
        // the player facade reports for that zone.
        appPreferences.launchMusicServiceNowPlaying(this, playerFacade.getSourceKind(zoneEnum));
    }

    @Override
    protected final void logFinishReason(String reason) {
        Logger.debug("ModularUI", "MainActivity - onFinish() Reason [" + reason + "] this [" + this + "]");
    }

    @Override
    protected void onDeviceNameHook(String extra) {
        Logger.debug("ModularUI", "resetToFragment - " + extra);
        // Resetting is done by broadcast, not directly. The pop-to-tag action is in this
        // activity's filter, and the tag rides as an extra. checkExtras uses this with
        // "ModuleFragment" to return home.
        Intent popToTag = new Intent();
        popToTag.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        popToTag.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", extra);
        localBroadcastManager.sendBroadcast(popToTag);
    }

    void launchSourceBrowser(Intent intent) {
        Bundle bundle = new Bundle();
        // Every extra of the incoming intent is copied into the bundle for the started activity.
        bundle.putAll(intent.getExtras());
        TransitionUtils.startActivityWithTransition(this, SourceBrowserActivity.class, TransitionUtils.TransitionType.SLIDE_RIGHT, bundle);
    }

    private void closeServiceActivity(String extra) {
        Logger.debug("ModularUI", "MainActivity - closeServiceActivity()");
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.action.close_activity");
        // The close broadcast carries an extra only when one is given;
        // onCloseApplicationFromBackground sends it without one.
        if (extra != null) {
            intent.putExtra("com.solrovia.playfi.extra.close_activity", extra);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    void showSurroundSoundRename(SpeakerSetupConfig config) {
        replaceFragment(RearChannelRenameFragment.newInstance(config), "SurroundSoundRenameFragment", false);
    }

    void launchLineIn(PlayFiSession session) {
        Bundle bundle = new Bundle();
        // The session travels as a serializable extra to the line-in activity.
        bundle.putSerializable("com.solrovia.playfi.linein.ui.session_extra", session);
        TransitionUtils.startActivityWithTransition(this, LineInActivity.class, TransitionUtils.TransitionType.SLIDE_RIGHT, bundle);
    }

    void showAutoDelayCalibrationProgress(DeviceGroup device) {
        replaceFragment(AutoDelayCalibrationProgressFragment.newInstance(device), "AutoDelayCalibrationProgressFragment", false);
    }

    void showStereoEdit(DeviceGroup device) {
        Fragment fragment = new StereoEditFragment();
        Bundle bundle = new Bundle();
        // The device is passed as a serializable argument under the stereo device key, the same
        // key the other stereo screens use.
        bundle.putSerializable("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", device);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "StereoEditFragment", false);
    }

    /**
     * Opens the zone volume bottom panel for the session's zone.
     *
     * @param availableDevices Available PlayFi devices
     * @param playfiSession    PlayFi session
     * @param shouldShowTT     Flag passed on to the panel
     */
    public void showZoneVolumePanelForSession(List<DeviceGroup> availableDevices, PlayFiSession playfiSession,
                                              boolean shouldShowTT) {
        showBlurLayer();
        // Filter mode SESSION_ZONE restricts the panel to the session's zone.
        // showVolumePanelForDevices below passes ALL instead.
        zoneVolumePanel.showSession(availableDevices, playfiSession, ZonePanelController.FilterMode.SESSION_ZONE, shouldShowTT);
    }

    /**
     * Opens the zone volume bottom panel for all available PlayFi devices.
     *
     * @param availableDevices Available PlayFi devices
     * @param playfiSession    PlayFi session
     * @param shouldShowTT     Flag passed on to the panel
     */
    public void showVolumePanelForDevices(List<DeviceGroup> availableDevices, PlayFiSession playfiSession,
                                          boolean shouldShowTT) {
        showBlurLayer();
        zoneVolumePanel.showSession(availableDevices, playfiSession, ZonePanelController.FilterMode.ALL, shouldShowTT);
    }

    void showSurroundSoundEditIntro(SpeakerSetupConfig config) {
        replaceFragment(RearChannelEditIntroFragment.newInstance(config), "SurroundSoundEditIntroFragment", false);
    }

    void showSurroundSoundList(boolean flag) {
        replaceFragment(RearChannelListFragment.newInstance(flag), "SurroundSoundListFragment", false);
    }

    public void updateActionBarSeparatorColor(boolean useDefaultColor) {
        View view = findViewById(R.id.actionBarSeparator);
        // true selects the default separator colour and false selects the settings colour.
        if (useDefaultColor) {
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.action_bar_separator_color));
        } else {
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_action_bar_separator_color));
        }
    }

    void launchLineInWithBundle(Bundle bundle) {
        TransitionUtils.startActivityWithTransition(this, LineInActivity.class, TransitionUtils.TransitionType.SLIDE_RIGHT, bundle);
    }

    void startRenameFlow(DeviceGroup device) {
        // A given device skips selection. Otherwise, with one device in the current zone, a stereo
        // pair opens stereo naming with "ModuleFragment" as return tag and any other type opens
        // rename. Several devices open the device picker, an empty list shows a toast, and a null
        // list or a null only-entry does nothing.
        if (device != null) {
            showRenameChooseName(device, null);
        } else {
            List<DeviceGroup> devices = controllerSdk2.getDevicesForZone(appPreferences.getCurrentZone());
            if (devices != null) {
                if (devices.size() > 0) {
                    if (devices.size() == 1) {
                        DeviceGroup onlyDevice = devices.get(0);
                        if (onlyDevice != null) {
                            if (onlyDevice.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                                showStereoChooseName(onlyDevice, null, null, "ModuleFragment");
                            } else {
                                showRenameChooseName(onlyDevice, null);
                            }
                        }
                    } else {
                        showRenameSelectDevice();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.No_PlayFi_Devices, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    void showStereoSelectDevice(DeviceGroup device) {
        Fragment fragment = new StereoSelectDeviceFragment();
        // Without a device, the fragment gets no arguments at all.
        if (device != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", device);
            fragment.setArguments(bundle);
        }
        replaceFragment(fragment, "StereoSelectDeviceFragment", false);
    }

    void showHardwarePreset(PresetRecord preset, boolean sendMode) {
        Fragment fragment = new HardwarePresetFragment();
        Bundle bundle = new Bundle();
        // The preset and send mode travel as fragment arguments.
        bundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
        bundle.putBoolean("com.solrovia.playfi.preset.ui.intent_extra_send_mode", sendMode);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "preset.ui.HardwarePresetFragment", false);
    }

    void showVolumeOverrideDialog(PresetRecord preset, HardwarePresetData presetData,
                                          PresetChangeListener callback) {
        VolumeOverrideDialogFragment dialogFragment = new VolumeOverrideDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
        bundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", presetData);
        bundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback", callback);
        dialogFragment.setArguments(bundle);
        // Shown as a dialog fragment on fragmentManager, not through replaceFragment, so it adds
        // no back-stack entry.
        dialogFragment.show(fragmentManager, "preset.ui.SettingsVolumeOverrideDialogFragment");
    }

    void launchPresetSettings(Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putAll(intent.getExtras());
        TransitionUtils.startActivityWithTransition(this, PresetSettingsActivity.class, TransitionUtils.TransitionType.SLIDE_RIGHT, bundle);
    }

    final void showStereoName(DeviceGroup device, DeviceGroup leftDevice, DeviceGroup rightDevice, String returnFragmentTag) {
        Fragment fragment = new StereoNameFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", device);
        bundle.putSerializable("com.solrovia.playfi.speaker.ui.stereo.stereo_name_left_device_intent_extra", leftDevice);
        bundle.putSerializable("com.solrovia.playfi.speaker.ui.stereo.stereo_name_right_device_intent_extra", rightDevice);
        bundle.putString("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra", returnFragmentTag);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "StereoNameFragment", false);
    }

    private void broadcastPlayFiError(ErrorType error, ZoneId zone) {
        Intent intent = new Intent();
        // The error dialog action is in this activity's own filter, so the broadcast reaches
        // playfiReceiver and other local listeners alike.
        intent.setAction("com.solrovia.playfi.speaker.playfi_error_dialog_fragment");
        intent.putExtra("com.solrovia.playfi.extra.playfi_error_enum", error);
        intent.putExtra("com.solrovia.playfi.extra.playfi_zone_enum", zone);
        localBroadcastManager.sendBroadcast(intent);
    }

    void showRenameCustomName(DeviceGroup device, String returnFragmentTag) {
        Fragment fragment = new RenameCustomNameFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra", device);
        bundle.putString("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", returnFragmentTag);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "RenameCustomNameFragment", false);
    }

    private void replaceFragment(Fragment fragment, String tag, boolean skipAnimation) {
        // Central navigation step. Every call replaces the container content and adds a back-stack
        // entry named with the same tag, which is what onBackPressed and the pop helpers rely on.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!skipAnimation) {
            // Slide animations are applied unless skipAnimation is true; only the loading and
            // migration screens skip them.
            TransitionUtils.applyFragmentTransition(transaction, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);
        }
        transaction.replace(R.id.container, fragment, tag);
        transaction.addToBackStack(tag);
        // Transition 0 adds no standard transition on top of the custom animations.
        transaction.setTransition(0);
        // commit is asynchronous, so the fragment and the entry appear only after the fragment
        // manager runs pending transactions.
        transaction.commit();
    }

    void showPlayFiErrorDialog(ErrorType error, ZoneId zone) {
        PlayfiErrorDialogFragment dialogFragment = new PlayfiErrorDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.extra.playfi_error_enum", error);
        bundle.putSerializable("com.solrovia.playfi.extra.playfi_zone_enum", zone);
        dialogFragment.setArguments(bundle);
        // The error dialog cannot be cancelled and is shown without a back-stack entry.
        dialogFragment.setCancelable(false);
        dialogFragment.show(fragmentManager, "PlayfiErrorDialogFragment");
    }

    // Passes the selected speaker on to the rear setup fragment.
    void deliverSpeakerSelection(String tag, Intent intent) {
        // Returns silently when no fragment carries the tag, so a stale or unrelated tag does
        // nothing.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            return;
        }
        // Both rear setup screens are registered under this tag. The cast requires the live
        // fragment to be a RearChannelSetupFragment, which then receives the device, distance and
        // speaker type from the intent.
        if (tag.equals("SurroundSoundRearSetupFragment")) {
            DeviceGroup device = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.device_serializable_arg");
            String distance = intent.getStringExtra("com.solrovia.playfi.surround_sound.distance_string_arg");
            SpeakerType deviceType = (SpeakerType) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.device_type_serializable_arg");
            ((RearChannelSetupFragment) fragment).assignDevice(deviceType, device, distance);
        }
    }

    @Override
    public void onHidden() {
        // Announces the zone panel collapse on the local bus before removing the blur.
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.extra.zone_volume_panel_collapsed");
        localBroadcastManager.sendBroadcast(i);

        hideBlurLayer();
    }

    void showSurroundSoundRearDeviceSetup(boolean flag, int value) {
        // Uses the same tag as showSurroundSoundRearSetup, so deliverSpeakerSelection reaches
        // whichever of the two is live.
        replaceFragment(OneRearSetupFragment.newInstance(flag, value), "SurroundSoundRearSetupFragment", false);
    }

    final void showSurroundSoundSelectSpeaker(SpeakerType deviceType, SetupType setupType,
            DeviceGroup primaryDevice, DeviceGroup secondDevice, DeviceGroup thirdDevice, DeviceGroup fourthDevice,
            boolean flag, String name, int value) {
        RearChannelSpeakerSelectionFragment fragment;
        // One-rear setup uses the primary and fourth devices plus flag and value; two-rear uses
        // the primary, second and third devices. The name goes to both, and any other setup type
        // throws.
        switch (setupType) {
            case SETUP_TYPE_ONE_REAR:
                fragment = RearChannelSpeakerSelectionFragment.newInstance(deviceType, setupType, primaryDevice, fourthDevice, flag, name, value);
                break;
            case SETUP_TYPE_TWO_REAR:
                fragment = RearChannelSpeakerSelectionFragment.newInstance(deviceType, setupType, primaryDevice, secondDevice, thirdDevice, name);
                break;
            default:
                fragment = null;
                break;
        }
        if (fragment == null) {
            throw new IllegalStateException("Invalid Setup Type [" + setupType + "]");
        }
        replaceFragment(fragment, "SurroundSoundSelectSpeakerFragment", false);
    }

    final void showSurroundSoundSelectDistance(DeviceGroup device, SpeakerType deviceType,
            SpeakerType otherDeviceType, SetupType setupType, String name, boolean flag,
            String tag) {
        // The caller supplies the back-stack tag, so the same screen can be registered under
        // different names.
        replaceFragment(RearChannelDistanceSelectionFragment.newInstance(device, deviceType, otherDeviceType, setupType, name, flag), tag, false);
    }

    void showSurroundSoundCheckLeftSpeaker(Intent intent, DeviceGroup device) {
        replaceFragment(LeftSpeakerSoundCheckFragment.newInstance(intent, device), "SurroundSoundCheckLeftSpeakerFragment", false);
    }

    final void showSurroundSoundSetupProgress(SetupType setupType, DeviceGroup primaryDevice,
            DeviceGroup secondDevice, DeviceGroup thirdDevice, DeviceGroup fourthDevice, String firstValue,
            String secondValue, String thirdValue, String fourthValue, boolean flag, int value) {
        RearChannelSetupFragment2 fragment;
        // Same split as showSurroundSoundSelectSpeaker: one-rear takes the primary and fourth
        // devices with the first and fourth values, two-rear takes the first three devices and
        // values.
        switch (setupType) {
            case SETUP_TYPE_ONE_REAR:
                fragment = OneRearSetupProgressFragment.newInstance(primaryDevice, fourthDevice, firstValue, fourthValue, flag, value);
                break;
            case SETUP_TYPE_TWO_REAR:
                fragment = RearChannelTwoRearSetupProgressFragment.newInstance(primaryDevice, secondDevice, thirdDevice, firstValue, secondValue, thirdValue);
                break;
            default:
                fragment = null;
                break;
        }
        if (fragment == null) {
            throw new IllegalStateException("Invalid Setup Type [" + setupType + "]");
        }
        replaceFragment(fragment, "SurroundSoundSetupProgressFragment", false);
    }

    void showSurroundSoundEditDistance(SpeakerSetupConfig config) {
        RearDistanceSettingsFragment fragment;
        // Same mapping as showSurroundSoundEditLevel, for the distance list screens.
        switch (config.getFirstStereoSecondaryId()) {
            case SINGLE_REAR_SETUP:
                fragment = RearChannelOneRearEditDistanceListFragment.newInstance(config);
                break;
            case TWO_REAR_SETUP:
            case SINGLE_RECEIVER_TWO_REAR_SETUP:
                fragment = RearChannelTwoRearEditDistanceListFragment.newInstance(config);
                break;
            default:
                fragment = null;
                break;
        }
        if (fragment == null) {
            throw new IllegalStateException("Invalid Setup Type");
        }
        replaceFragment(fragment, "SurroundSoundEditDistanceFragment", false);
    }

    void showSurroundSoundDelete(SpeakerSetupConfig config, boolean flag) {
        RearDeleteFragment fragment;
        // Single-rear configs map to the one-speaker delete screen, and both two-rear variants map
        // to the two-speaker one.
        switch (config.getFirstStereoSecondaryId()) {
            case SINGLE_REAR_SETUP:
                fragment = RearDeleteOneSpeakerFragment.newInstance(config, flag);
                break;
            case TWO_REAR_SETUP:
            case SINGLE_RECEIVER_TWO_REAR_SETUP:
                fragment = RearDeleteTwoSpeakerFragment.newInstance(config, flag);
                break;
            default:
                fragment = null;
                break;
        }
        replaceFragment(fragment, "SurroundSoundDeleteProgressFragment", false);
    }

    void showPlayFiGroupName(DeviceGroup2 group) {
        Fragment fragment = new GroupNameFragment();
        Bundle bundle = new Bundle();
        // The group travels as the rename argument for the group name screen.
        bundle.putSerializable("com.solrovia.playfi.speaker.playfi_group_rename_serializable_arg", group);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "PlayFiGroupNameFragment", false);
    }

    void showPlayFiGroupSelectDevice(String groupName, DeviceGroup2 group) {
        Fragment fragment = new PlayFiGroupSelectDeviceFragment();
        Bundle bundle = new Bundle();
        // The group name and the group being edited are both passed to the device picker.
        bundle.putString("com.solrovia.playfi.speaker.playfi_group_name_string_arg", groupName);
        bundle.putSerializable("com.solrovia.playfi.speaker.playfi_group_edit_serializable_arg", group);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "PlayFiGroupSelectDeviceFragment", false);
    }

    void openHardwarePreset(PresetRecord preset, boolean sendMode) {
        // Delegates to showHardwarePreset with the same arguments.
        showHardwarePreset(preset, sendMode);
    }

    void openPartnerWebsite(Brand partner) {
        String url;
        // Only two brands have a partner page. Any other brand leaves url null and opens nothing.
        switch (partner) {
            case POLK_OMNI:
                url = "http://www.partner-one.example/preferred";
                break;
            case DEFINITIVE:
                url = "http://www.partner-two.example/aficionado";
                break;
            default:
                url = null;
                break;
        }
        if (url != null) {
            AppSession.openUrl(this, Uri.parse(url));
        }
    }

    void launchMusicServiceActivity(MenuEntry musicService, DeviceGroup primaryDevice,
            ArrayList<DeviceGroup> deviceList, boolean popNowPlaying, DeviceGroup streamFromDevice) {
        Class serviceRootActivityClass = musicService.getActivityClass();
        String url = musicService.getAction();
        // An activity class takes precedence over the URL. The URL is opened only when StringUtils.isNotEmpty(url)
        // returns true.
        if (serviceRootActivityClass != null) {
            Logger.verbose("ModularUI",
                    "launchMusicServiceActivity - Remote Takeover - serviceRootActivityClass: " + serviceRootActivityClass
                    + ", primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device",
                    primaryDevice);
            bundle.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list",
                    deviceList);
            bundle.putBoolean("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", popNowPlaying);
            // The from-zone-module flag is always false from here. The stream-from device is added
            // only when the entry's service is STREAM_FROM.
            bundle.putBoolean("com.solrovia.playfi.speaker.extra.launch_music_service_activity_from_zone_module", false);
            if (musicService.getService() == AppSession.MusicService.STREAM_FROM) {
                bundle.putSerializable("com.solrovia.playfi.linein.ui.primary_device_extra", streamFromDevice);
            }
            TransitionUtils.startActivityWithTransition(this, serviceRootActivityClass, TransitionUtils.TransitionType.SLIDE_RIGHT, bundle);
        } else if (org.apache.commons.lang3.StringUtils.isNotEmpty(url)) {
            AppSession.openUrl(this, Uri.parse(url));
        }
    }

    void proceedToAlexaActivity(boolean enteredFromSetup, ArrayList<DeviceGroup> setupDeviceList) {
        // Gated like proceedToSetupInstructions. On success the setup flag and device list are
        // passed; callers here pass false and null.
        if (!controllerSdk2.isNetworkAvailable()) {
            showEnableWifiDialog();
        } else if (controllerSdk2.getPendingOperationCount() != 0) {
            Toast.makeText(getApplicationContext(), R.string.Please_Wait, Toast.LENGTH_SHORT).show();
        } else {
            Logger.verbose("ModularUI", "MainActivity - proceedToAlexaActivity() - enteredFromSetup: " + enteredFromSetup);
            Bundle bundle = new Bundle();
            bundle.putBoolean("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", enteredFromSetup);
            bundle.putSerializable("com.solrovia.playfi.alexa.ui.playfi_setup_device_list", setupDeviceList);
            TransitionUtils.startActivityWithTransition(this, AlexaActivity.class, TransitionUtils.TransitionType.SLIDE_RIGHT, bundle);
        }
    }

    final void showHardwarePresetSelect(DeviceGroup device, PresetRecord preset, String returnFragmentTag, int deviceIndex,
            boolean sendMode, ArrayList<HardwarePresetData> presetDataList) {
        // Every argument travels in the bundle. The device index and the preset data list let the
        // select screen act on one device inside a group.
        Fragment fragment = new HardwarePresetFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_playfi_device", device);
        bundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
        bundle.putString("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag", returnFragmentTag);
        bundle.putInt("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_index", deviceIndex);
        bundle.putBoolean("com.solrovia.playfi.preset.ui.intent_extra_send_mode", sendMode);
        bundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_list", presetDataList);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "preset.ui.HardwarePresetSelectFragment", false);
    }

    void showHardwarePresetStereoSelect(DeviceGroup device, PresetRecord preset, String returnFragmentTag,
            int deviceColorIndex, boolean sendMode) {
        Fragment fragment = new HardwarePresetStereoSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_playfi_device", device);
        bundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
        bundle.putString("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag", returnFragmentTag);
        bundle.putInt("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_color_index", deviceColorIndex);
        bundle.putBoolean("com.solrovia.playfi.preset.ui.intent_extra_send_mode", sendMode);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "preset.ui.HardwarePresetStereoSelectFragment", false);
    }

    void showHardwarePresetSetting(DeviceGroup device, HardwarePresetData presetData, String returnFragmentTag,
            int deviceIndex) {
        // The return tag lets the settings screen unwind to its caller when done.
        Fragment fragment = new HardwarePresetSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_playfi_device", device);
        bundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", presetData);
        bundle.putString("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag", returnFragmentTag);
        bundle.putInt("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_index", deviceIndex);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "preset.ui.HardwarePresetSettingFragment", false);
    }

    void showRepeatModeDialog(long identifier, RepeatMode repeatMode, HardwarePresetData presetData,
            PresetChangeListener callback) {
        // Shown as a dialog fragment without a back-stack entry. The identifier, mode, preset data
        // and callback all travel as arguments.
        RepeatModeDialogFragment dialogFragment = new RepeatModeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.identifier_extra", identifier);
        bundle.putSerializable("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.repeat_mode_extra", repeatMode);
        bundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", presetData);
        bundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback", callback);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(fragmentManager, "preset.ui.SettingsRepeatModeDialogFragment");
    }

    void showSettingsSingleSpeaker(PresetRecord preset) {
        // The preset is the only argument.
        Fragment fragment = new SingleSpeakerSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "preset.ui.SettingsSingleSpeakerFragment", false);
    }

    void showSettingsSpeakers(PresetRecord preset, HardwarePresetData presetData,
            PresetChangeListener callback) {
        // The preset, its hardware data and the change callback are all passed as serializable
        // arguments.
        Fragment fragment = new SpeakersSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
        bundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", presetData);
        bundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback", callback);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "preset.ui.SettingsSpeakersFragment", false);
    }

    void showStereoChooseName(DeviceGroup device, DeviceGroup leftDevice, DeviceGroup rightDevice,
            String returnFragmentTag) {
        // Same argument keys as showStereoName, for the choose-name step.
        Fragment fragment = new StereoChooseNameFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", device);
        bundle.putSerializable("com.solrovia.playfi.speaker.ui.stereo.stereo_name_left_device_intent_extra", leftDevice);
        bundle.putSerializable("com.solrovia.playfi.speaker.ui.stereo.stereo_name_right_device_intent_extra", rightDevice);
        bundle.putString("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra", returnFragmentTag);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "StereoChooseNameFragment", false);
    }

    void showRenameChooseName(DeviceGroup device, String returnFragmentTag) {
        // A null return tag is allowed and is passed through as is; startRenameFlow does this.
        Fragment fragment = new RenameChooseNameFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra", device);
        bundle.putString("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", returnFragmentTag);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "RenameChooseNameFragment", false);
    }

    private static boolean checkIntroVersion(AppSession app) {
        // Writes the intro version preference whenever AppSession reports a new intro version, so
        // simply calling this method has a side effect.
        boolean isNewIntroVersion = app.shouldShowIntro();
        if (isNewIntroVersion) {
            app.setIntPreference("com.solrovia.playfi.previous_intro_version_code_key", 5);
        }
        return isNewIntroVersion;
    }

    private static boolean shouldShowIntro(SharedPreferences preferences, boolean isNewIntroVersion) {
        // True when the intro was never finished or a new intro version exists. For example,
        // finished with no new version gives false.
        return !preferences.getBoolean("userIntroFinished", false) || isNewIntroVersion;
    }

    // Walks the startup screens in order: EULA, intro, partner screens, Wi-Fi, device search.
    void navigateStartupFlow(boolean eulaDone, boolean introDone, boolean partnerScreensDone, boolean wifiDone,
            boolean searchDone) {
        if (!eulaDone) {
            if (!appPreferences.getBooleanPreference("userAlreadyAgreedToEULA_0", false)) {
                showEula();
            } else {
                navigateStartupFlow(true, false, false, false, false);
            }
        } else if (!introDone) {
            // checkIntroVersion runs every time this step is reached, so its preference write
            // happens before the decision is made.
            if (shouldShowIntro(getSharedPreferences("com.philips.playfi.applicationpreferences", Context.MODE_PRIVATE), checkIntroVersion(appPreferences))) {
                // userIntroFinished is cleared before the intro activity opens, and the flow stops
                // here.
                appPreferences.setBooleanPreference("userIntroFinished", false);
                TransitionUtils.startActivityWithTransition(this, IntroActivity.class, TransitionUtils.TransitionType.NO_ANIMATION);
            } else {
                navigateStartupFlow(true, true, false, false, false);
            }
        } else if (!partnerScreensDone) {
            // Both brand checks run first, each possibly writing its timestamp. Music instructions
            // win over TV setup, and the nag is tried only when neither shows.
            boolean showInstructions = shouldShowMusicInstructions();
            boolean showTvSetup = shouldShowTvSetup();
            if (showInstructions) {
                showMusicInstructions();
            } else if (showTvSetup) {
                showTvSetup();
            } else if (!showNagIfNeeded()) {
                navigateStartupFlow(true, true, true, false, false);
            }
        } else if (!wifiDone) {
            if (!appPreferences.isWifiConnected()) {
                showWifi();
            } else {
                navigateStartupFlow(true, true, true, true, false);
            }
        } else if (!searchDone) {
            List<DeviceGroup> devices = controllerSdk2.getAllDevices();
            // Loading shows only when the controller has no devices yet. The discovery listener is
            // registered either way.
            if (devices == null || devices.size() == 0) {
                startPanel.collapseBottomSheet();
                showLoading();
            }
            registerControllerListener();
        }
    }

    @Override
    protected void checkExtras(Bundle bundle) {
        // Each recognised flag is read from the given bundle and removed from the activity's own
        // intent. After that, exactly one action runs, in the priority order of the chain below.
        super.checkExtras(bundle);
        boolean bShowInternetConnectionLost = bundle.getBoolean("com.solrovia.playfi.ShowInternetConnectionLost", false);
        if (bShowInternetConnectionLost) {
            Logger.debug("ModularUI", "checkExtras - PlayFiApplicationConstants.SHOW_INTERNET_CONNECTION_LOST_STRING");
            getIntent().removeExtra("com.solrovia.playfi.ShowInternetConnectionLost");
        }
        boolean bShowErrorMessage = bundle.getBoolean("com.solrovia.playfi.ShowErrorMessage", false);
        if (bShowErrorMessage) {
            Logger.debug("ModularUI", "checkExtras - PlayFiApplicationConstants.SHOW_ERROR_MESSAGE_STRING");
            getIntent().removeExtra("com.solrovia.playfi.ShowErrorMessage");
        }
        boolean bExitApplication = bundle.getBoolean("com.solrovia.playfi.ExitApplication");
        if (bExitApplication) {
            Logger.debug("ModularUI", "checkExtras - PlayFiApplicationConstants.EXIT_APPLICATION_STRING");
            getIntent().removeExtra("com.solrovia.playfi.ExitApplication");
        }
        boolean bUpdateAvailable = bundle.getBoolean("com.solrovia.playfi.UpdateAvailable");
        if (bUpdateAvailable) {
            Logger.debug("ModularUI", "checkExtras - PlayFiApplicationConstants.UPDATE_AVAILABLE_STRING");
            getIntent().removeExtra("com.solrovia.playfi.UpdateAvailable");
        }
        boolean bStartUpdate = bundle.getBoolean("com.solrovia.playfi.StartUpdate");
        if (bStartUpdate) {
            Logger.debug("ModularUI", "checkExtras - PlayFiApplicationConstants.START_UPDATE_STRING");
            getIntent().removeExtra("com.solrovia.playfi.StartUpdate");
        }
        boolean bResetToMainMenu = bundle.getBoolean("com.solrovia.playfi.ResetToMainMenu");
        if (bResetToMainMenu) {
            Logger.debug("ModularUI", "checkExtras - PlayFiApplicationConstants.RESET_TO_MAIN_MENU_STRING");
            getIntent().removeExtra("com.solrovia.playfi.ResetToMainMenu");
        }
        // -666 marks "no value", since getInt returns the default when the key is absent.
        int activityResultValue = bundle.getInt("com.solrovia.playfi.ActivityResultValue", -666);
        if (activityResultValue != -666) {
            Logger.debug("ModularUI", "checkExtras - PlayFiApplicationConstants.ACTIVITY_RESULT_VALUE_STRING - " + activityResultValue);
            getIntent().removeExtra("com.solrovia.playfi.ActivityResultValue");
        }
        boolean bLaunchedFromDriver = bundle.getBoolean("android.intent.action.EXTRA_PLAYFI_LAUNCHED_FROM_DRIVER", false);
        if (bLaunchedFromDriver) {
            Logger.debug("ModularUI", "checkExtras - PlayFiApplicationConstants.EXTRA_PLAYFI_LAUNCHED_FROM_DRIVER");
            getIntent().removeExtra("android.intent.action.EXTRA_PLAYFI_LAUNCHED_FROM_DRIVER");
        }
        boolean bLaunchAlexaPostChromecast = bundle.getBoolean("com.solrovia.playfi.chromecast.intent_extra_launch_alexa_acitivity_post_chromecast",
                false);
        if (bLaunchAlexaPostChromecast) {
            Logger.debug("ModularUI", "checkExtras - ChromecastConstants.INTENT_EXTRA_LAUNCH_ALEXA_ACTIVITY");
            getIntent().removeExtra("com.solrovia.playfi.chromecast.intent_extra_launch_alexa_acitivity_post_chromecast");
        }
        if (bShowInternetConnectionLost) {
            resetUIBackToMainMenuAndShowInternetLostDialog();
        } else if (bShowErrorMessage) {
            ZoneId zone = appPreferences.getCurrentZone();
            // The controller's last error for the current zone goes through applyZoneState, which
            // also broadcasts it.
            applyZoneState(controllerSdk2.getLastError(zone), zone);
        } else if (bExitApplication) {
            exitApplication();
        } else if (bUpdateAvailable) {
            showUpdateAvailable();
        } else if (bStartUpdate) {
            showUpdatePlayFiDeviceSoftware();
        } else if (bResetToMainMenu) {
            onDeviceNameHook("ModuleFragment");
        } else if (activityResultValue != -666) {
            // 679 and 681 both re-run the splash startup, 680 exits, and any other value does
            // nothing.
            switch (activityResultValue) {
                case 679:
                    transitionToSplashScreen();
                    break;
                case 680:
                    exitApplication();
                    break;
                case 681:
                    transitionToSplashScreen();
                    break;
                default:
                    break;
            }
        } else if (bLaunchedFromDriver) {
            launchedFromDriver = true;
            showSettingsWhenReady();
        } else if (bLaunchAlexaPostChromecast) {
            proceedToAlexaActivity(false, null);
        }
    }

    @Override
    public void applyZoneState(ErrorType error, ZoneId zone) {
        // The inherited handling runs first, then the error goes out on the local bus.
        super.applyZoneState(error, zone);
        broadcastPlayFiError(error, zone);
    }

    void showSavePresetDialog(MediaSourceType contentSource, String albumArtUrl, int serviceIconRes,
            String titleText, String subText) {
        // Every display value travels as an argument. The dialog is shown without a back-stack
        // entry.
        SavePresetDialogFragment fragment = new SavePresetDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("audio_content_source_enum", contentSource);
        bundle.putString("album_art_url_string", albumArtUrl);
        bundle.putInt("service_icon_drawable_res", serviceIconRes);
        bundle.putString("title_text_string", titleText);
        bundle.putString("sub_text_string", subText);
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, "speaker.SavePresetDialogFragment");
    }

    void onPresetPlaybackResult(FileCheckError error, ZoneId zone, boolean refreshModule) {
        // The playback notification service is stopped first, whatever the result.
        stopService(new Intent(this, StartPresetPlaybackNotificationService.class));
        if (error == FileCheckError.NO_ERROR) {
            // On success, refreshModule true updates the home module for the zone; false shows the
            // rating prompt.
            if (refreshModule) {
                ModuleFragment fragment = (ModuleFragment) fragmentManager.findFragmentByTag("ModuleFragment");
                if (fragment != null && zone != null) {
                    fragment.updateModuleState(zone);
                }
            } else {
                RatingUtility.showRatingPrompt(this);
            }
        }
        if (error != FileCheckError.NO_ERROR) {
            // On failure a toast appears, and, if the home fragment and zone exist, preset loading
            // is stopped before the module state is refreshed.
            Toast.makeText(getApplicationContext(), R.string.Playback_Failed, Toast.LENGTH_SHORT).show();
            ModuleFragment fragment = (ModuleFragment) fragmentManager.findFragmentByTag("ModuleFragment");
            if (fragment != null && zone != null) {
                fragment.stopPresetLoading(zone);
                fragment.updateModuleState(zone);
            }
        }
    }

    @Override
    public void onPanelShown() {
        // Each panel callback is handed to a helper with this activity: shown to ZoneEventHelper,
        // collapse to notifyListener, settling to unregisterListener, expansion to
        // registerListener.
        ZoneEventHelper.handleEvent(this);
    }

    @Override
    public void onSheetCollapsed() {
        ListenerHelper.notifyListener(this);
    }

    @Override
    public void onSheetSettling() {
        ListenerHelper.unregisterListener(this);
    }

    @Override
    public void onSheetExpanded() {
        ListenerHelper.registerListener(this);
    }
}
