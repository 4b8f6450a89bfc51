/*
 * Serves as a shared base for the app's activities: it turns the player SDK's connection, takeover
 * and error callbacks into a return to MainActivity with Bundle flags, and it routes back
 * navigation. Each reset callback builds the same shape of Bundle: one reason flag plus
 * "com.solrovia.playfi.ResetToMainMenu". It then goes through resetToMainMenu with a slide-left
 * transition, and is skipped when the activity is the launcher. onCreate registers a local
 * broadcast receiver for the close-activity action, and onDestroy unregisters it. Subclasses
 * override the small hook methods to opt into service-root timestamp bookkeeping, back routing and
 * the onResume check that calls handleConnectionLost.
 */
package com.solrovia.playfi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayFiPlayerAppCompatActivity;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.speaker.SourceBrowserActivity;

/**
 * This class cleans up a lot of common code for each activity to handle state internally.
 */
@SuppressLint("Registered")
public class PlayFiAppCompatActivityWithOptions extends PlayFiPlayerAppCompatActivity {

    /**
     * Created in onCreate from this activity; onDestroy only unregisters through it when it is
     * non-null.
     */
    protected LocalBroadcastManager localBroadcastManager;
    /**
     * Registered for "com.solrovia.playfi.action.close_activity" in onCreate and unregistered in
     * onDestroy; the receiver is handed this activity.
     */
    private BroadcastReceiver closeActivityReceiver;
    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "PlayFiAppCompatActivityWithOptions - ";
    private SetupFacade serviceManager;
    private AppSession mApp;
    private UpdateManager updateManager;

    /**
     * Key under which AppSession keeps a timestamp while a service-root activity exists; the null
     * default turns off the put in onCreate and onNewIntent and the remove in onDestroy.
     */
    protected String getServiceRootKey() {
        return null;
    }
    /**
     * When a subclass returns true, handleUnknownState only logs and the activity stays open.
     */
    protected boolean isTakeoverIgnored() { return false; }
    /**
     * True makes onBackPressed open the source browser and, together with a non-null
     * getServiceRootKey, enables timestamp bookkeeping.
     */
    protected boolean isServiceRootActivity() { return false; }

    protected boolean isMainMenuActivity() { return false; }

    /**
     * Compared with the current zone's service in onResume; with the null default, any non-null
     * service for the zone counts as another service.
     */
    protected AppSession.MusicService getPlayingService() { return null; }

    @Override
    public void onExitApplication() {
        Logger.closeLogFile();
    }

    @Override
    protected void handleDevicesLost2() {
        // Reason flag "theConnectionWasLost"; resetUIBackToMainMenuAndShowWifiLostDialog sends the
        // same key, so MainActivity receives identical extras for both cases.
        String writeFunction = this.logPrefix + "handleDevicesLost()";
        Logger.error(this.logTag, writeFunction + "... our class name is: " + this.getLocalClassName());

        if (!this.isLauncherActivity()) {
            Bundle b = new Bundle();
            b.putBoolean("theConnectionWasLost", true);
            b.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
            this.resetToMainMenu(b);
        }
    }

    @Override
    protected void handleRemoteCloseRequest() {
        String writeFunction = this.logPrefix + "handlePrimaryDeviceWasRemoteClosed()";
        Logger.error("temp3", writeFunction + "... our class name is: " + this.getLocalClassName());

        if (!this.isLauncherActivity()) {
            Bundle b = new Bundle();
            b.putBoolean("thePrimaryDeviceWasRemoteClosed", true);
            b.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
            this.resetToMainMenu(b);
        }
    }

    @Override
    protected void handlePowerTransitionOfPrimaryDevice2() {
        String writeFunction = this.logPrefix + "handlePowerTransitionOfPrimaryDevice()";
        Logger.error("temp3", writeFunction + "... our class name is: " + this.getLocalClassName());

        if (!this.isLauncherActivity()) {
            Bundle b = new Bundle();
            b.putBoolean("thePrimaryDevicePowerTransition", true);
            b.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
            this.resetToMainMenu(b);
        }
    }

    @Override
    protected void handleUnknownState() {
        String writeFunction = this.logPrefix + "handlePrimaryDeviceWasTakenOver()";
        Logger.error("temp3", writeFunction + "... our class name is: " + this.getLocalClassName());

        // Unlike the other reset handlers, this one is also suppressed by isTakeoverIgnored.
        if (!this.isLauncherActivity() && !isTakeoverIgnored()) {
            final Bundle b = new Bundle();
            b.putBoolean("thePrimaryDeviceWasTaken", true);
            b.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
            this.resetToMainMenu(b);
        }
    }

    @Override
    protected void handleMcuState() {
        String writeFunction = this.logPrefix + "handlePrimarySourceSwitch()";
        Logger.error("temp3", writeFunction + "... our class name is: " + this.getLocalClassName());
        if (!this.isLauncherActivity()) {
            Bundle b = new Bundle();
            b.putBoolean("thePrimaryDeviceWasTakenByExternalInput", true);
            b.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
            this.resetToMainMenu(b);
        }
    }

    @Override
    public void resetUIBackToMainMenuAndShowErrorDialog2() {
        String writeFunction = this.logPrefix + "resetUIBackToMainMenuAndShowErrorDialog()";
        Logger.debug(this.logTag, writeFunction);
        if (!this.isLauncherActivity()) {
            Bundle b = new Bundle();
            b.putBoolean("com.solrovia.playfi.ShowErrorMessage", true);
            b.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
            this.resetToMainMenu(b);
        }
    }

    @Override
    public void resetUIBackToMainMenuAndShowInternetLostDialog() {
        String writeFunction = this.logPrefix + "resetUIBackToMainMenuAndShowInternetConnectionLostDialog()";
        Logger.debug(this.logTag, writeFunction);
        if (!this.isLauncherActivity()) {
            Bundle b = new Bundle();
            b.putBoolean("com.solrovia.playfi.ShowInternetConnectionLost", true);
            b.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
            this.resetToMainMenu(b);
        }
    }

    @Override
    public void resetUIBackToMainMenuAndShowWifiLostDialog() {
        String writeFunction = this.logPrefix + "resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog()";
        Logger.debug(this.logTag, writeFunction);
        if (!this.isLauncherActivity()) {
            Bundle b = new Bundle();
            b.putBoolean("theConnectionWasLost", true);
            b.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
            this.resetToMainMenu(b);
        }
    }

    /**
     * Runs even in the launcher activity and asks MainActivity to exit through the ExitApplication
     * flag, using the DEVICE_DEFAULT transition rather than slide-left.
     */
    @Override
    protected void updateFromControllerState() {
        String writeFunction = this.logPrefix + "onCloseApplication()";
        Logger.debug(this.logTag, writeFunction);
        Bundle b = new Bundle();
        b.putBoolean("com.solrovia.playfi.ExitApplication", true);
        this.openMainActivityWithExtras(TransitionUtils.TransitionType.DEVICE_DEFAULT, b);
    }

    @Override
    protected void onCloseApplicationFromBackground() {
        String writeFunction = this.logPrefix + "onCloseApplicationFromBackground()";
        Logger.verbose(this.logTag, writeFunction + " - startSearchingForPlayFiDevices()");
        // Device search is restarted before MainActivity opens, and no extras are passed.
        this.controllerSdk.startSearchingForDevices();
        this.openMainActivity(TransitionUtils.TransitionType.DEVICE_DEFAULT);
    }

    /**
     * Called from onResume when the zone's playback belongs to another service or to no source;
     * here it only logs, and subclasses override it to act.
     */
    protected void handleConnectionLost() {
        String writeFunction = "closeNowPlayingUIIfNeeded()";
        Logger.debug(this.logTag, this.getLocalClassName() + " - " + this.getPlayingService() + " - " + writeFunction);
    }

    @Override
    public void onBackPressed() {
        // The service-root check comes first, so an activity that answers true to both hooks goes
        // to the source browser.
        if (isServiceRootActivity()) {
            this.openSourceBrowser(TransitionUtils.TransitionType.SLIDE_LEFT);
        } else if (isMainMenuActivity()) {
            this.openMainActivity(TransitionUtils.TransitionType.SLIDE_LEFT);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mApp = AppSession.getInstance();
        this.serviceManager = SetupFacade.getInstance();
        this.updateManager = UpdateManager.getInstance();
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The receiver is registered before the early return below, so onDestroy's unregister
        // always has a matching registration.
        this.closeActivityReceiver = new CloseActivityReceiver(this);

        IntentFilter closeActivityIntentFilter = new IntentFilter();
        closeActivityIntentFilter.addAction("com.solrovia.playfi.action.close_activity");
        this.localBroadcastManager.registerReceiver(this.closeActivityReceiver, closeActivityIntentFilter);

        // In a non-launcher activity, when consumeFirstLaunch returns true the SDK is
        // reinitialised and the user is sent to the main menu, which skips the timestamp step. The
        // launcher activity only stores the application context.
        if (!this.isLauncherActivity()) {
            if (this.mApp.consumeFirstLaunch()) {
                this.reinitializeSDK();
                this.goToMainMenu();
                return;
            }
        } else {
            this.mApp.setAppContext(this.getApplicationContext());
        }

        if (this.isServiceRootActivity() && this.getServiceRootKey() != null) {
            Logger.verbose(this.logTag, "onCreate() - " + this.getLocalClassName() + ", mApp.putServiceRootActivated()");
            // The timestamp is refreshed in onNewIntent and removed in onDestroy, so AppSession
            // holds the key only while this root activity is alive.
            this.mApp.putTimestamp(getServiceRootKey(), System.currentTimeMillis());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.localBroadcastManager != null)
            this.localBroadcastManager.unregisterReceiver(this.closeActivityReceiver);

        if (this.isServiceRootActivity() && this.getServiceRootKey() != null) {
            Logger.verbose(this.logTag, "onDestroy() - " + this.getLocalClassName() + ", mApp.removeServiceRootActivated()");
            this.mApp.removeTimestamp(getServiceRootKey());
        }
    }

    /**
     * The view argument is not read, which lets onResume call this with null. It launches the
     * now-playing screen only when the current zone is playing or paused and has a known source
     * type.
     */
    public void onGoToOtherMenuButtonClicked(View v) {
        // check to see if there is actually something playing
        if (TuneInContentType.isPlaying(mApp.getCurrentZone()) || TuneInContentType.isPaused(mApp.getCurrentZone())) {
            MediaSourceType sourceEnumType = TuneInContentType.getSourceType(mApp.getCurrentZone());
            if (sourceEnumType != null) {
                // start the Now Playing Activity that is appropriate for this service
                this.mApp.launchMusicServiceNowPlaying(this, sourceEnumType, TransitionUtils.TransitionType.NO_ANIMATION);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug(this.logTag, this.logPrefix + "onNewIntent() - " + this.getLocalClassName());

        super.onNewIntent(intent);

        // The transition carried by the new intent is applied before the timestamp is refreshed.
        AppSession.applyTransitionFromIntent(this, intent);

        if (this.isServiceRootActivity() && this.getServiceRootKey() != null) {
            Logger.verbose(this.logTag, "onNewIntent() - " + this.getLocalClassName() + ", mApp.putServiceRootActivated()");
            this.mApp.putTimestamp(getServiceRootKey(), System.currentTimeMillis());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so it follows the same
            // service-root and main-menu routing as the back key.
            case android.R.id.home:
                Logger.info("temp3", "onOptionsItemSelected - android.R.id.home called");
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // The notification flag is captured before super.onResume() runs.
        boolean bTransitionFromNotification = TuneInContentType.isTransitionFromNotification();

        super.onResume();

        Logger.verbose(this.logTag, this.logPrefix + "onResume() - bTransitionFromNotification: " + bTransitionFromNotification);

        // check to see if a notification was pressed
        if (bTransitionFromNotification) {
            // check that the notification was not for something already playing
            ZoneId currentlyShownNotificationZone = TuneInContentType.getCurrentlyShownNotificationZone();
            Logger.verbose(this.logTag, this.logPrefix + "onResume() - currentlyShownNotificationZone: " + currentlyShownNotificationZone);
            Logger.verbose(this.logTag, this.logPrefix + "onResume() - mApp.getCurrentZone(): " + mApp.getCurrentZone());
            // The zones are compared by reference. For the zone already shown, the existing
            // now-playing shortcut is reused; otherwise the current zone is switched first, so the
            // launched screen matches the notification's zone.
            if (currentlyShownNotificationZone == mApp.getCurrentZone()) {
                onGoToOtherMenuButtonClicked(null);
            } else {
                mApp.setCurrentZone(currentlyShownNotificationZone);
                mApp.launchMusicServiceNowPlaying(this, TuneInContentType.getSourceType(currentlyShownNotificationZone));
            }
        }

        ZoneId zoneEnum = mApp.getCurrentZone();
        MediaSourceType sourceEnum = TuneInContentType.getSourceType(zoneEnum);
        AppSession.MusicService serviceEnum = AppSession.getServiceForContent(sourceEnum);
        MediaSourceType previousSourceEnum = TuneInContentType.getPreviousSource(zoneEnum);
        AppSession.MusicService previousServiceEnum = AppSession.getServiceForContent(previousSourceEnum);
        boolean bWeArePlaying = TuneInContentType.isPlaying(zoneEnum);
        boolean bWeArePaused = TuneInContentType.isPaused(zoneEnum);
        boolean bWeArePlayingOrPaused = (bWeArePlaying || bWeArePaused);
        boolean bWeAreNeitherPlayingNorPaused = !bWeArePlaying && !bWeArePaused;
        // Example: if getPlayingService() returns null and the zone's source maps to a non-null
        // service S, this is true; if a subclass returns S, it is false.
        boolean bWeArePlayingAnotherService = (serviceEnum != null) && !serviceEnum.equals(this.getPlayingService());
        // Example: while idle, a previous source whose service differs from getPlayingService()
        // makes this true.
        boolean bWeHavePlayedServiceBefore = (previousServiceEnum != null) && !previousServiceEnum.equals(this.getPlayingService());

        Logger.verbose(this.logTag, "onResume() - " + this.getLocalClassName() + ", zoneEnum: " + zoneEnum + ", bWeArePlaying: " + bWeArePlaying + ", bWeArePaused: " + bWeArePaused + ", sourceEnum: " + sourceEnum + ", serviceEnum: " + serviceEnum + ", previousSourceEnum: " + previousSourceEnum + ", previousServiceEnum: " + previousServiceEnum + ", bWeArePlayingAnotherService: " + bWeArePlayingAnotherService + ", bWeHavePlayedServiceBefore: " + bWeHavePlayedServiceBefore + ", bWeArePlayingOrPaused: " + bWeArePlayingOrPaused + ", bWeAreNeitherPlayingNorPaused: " + bWeAreNeitherPlayingNorPaused);

        // The first and third clauses together reduce to bWeArePlayingAnotherService in every play
        // state. The hook therefore fires when the zone's service differs, or when the zone is
        // idle and its previous service differs, or when the source is NO_MUSIC_SOURCE.
        if ((bWeArePlayingOrPaused && bWeArePlayingAnotherService) || (bWeAreNeitherPlayingNorPaused && bWeHavePlayedServiceBefore) || (bWeAreNeitherPlayingNorPaused && bWeArePlayingAnotherService) || sourceEnum == MediaSourceType.NO_MUSIC_SOURCE) {
            Logger.verbose(this.logTag, "onResume() - closeNowPlayingUIIfNeeded()");
            this.handleConnectionLost();
        }
    }

    void reinitializeSDK() {
        Logger.verbose(this.logTag, this.logPrefix + "reinitializeSDK()");

        this.mApp.setAppContext(this.getApplicationContext());
        // Passes the inherited controllerSdk and playerFacade together with the singletons fetched
        // in onCreate, so it must run after those fields are set.
        this.mApp.reinitializeSDK(
                this.controllerSdk,
                this.playerFacade,
                this.updateManager,
                this.serviceManager,
                this,
                true
        );
    }

    /**
     * Call this after the content view is set; the layout must contain R.id.toolbar, or an
     * IllegalArgumentException is thrown.
     */
    protected final void setupToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
        } else {
            throw new IllegalArgumentException("R.id.toolbar is not defined in this layout");
        }
    }

    public void goToMainMenu() {
        this.openMainActivity(TransitionUtils.TransitionType.SLIDE_LEFT);
    }

    /**
     * Declared final, so subclasses cannot skip the feature check; while
     * AppSession.isFeatureDisabled() is true, the command is dropped.
     */
    @Override
    protected final void applySetting(PlayFiSession playbackCommand) {
        if (!AppSession.isFeatureDisabled()) {
            super.applySetting(playbackCommand);
        }
    }

    @Override
    protected final void applyDeviceSettings(PlayFiSession playbackCommand) {
        // Uses the same gate as applySetting, so device settings are dropped under the same
        // condition.
        if (!AppSession.isFeatureDisabled()) {
            super.applyDeviceSettings(playbackCommand);
        }
    }

    public void resetToMainMenu(Bundle bundle) {
        openMainActivityWithExtras(TransitionUtils.TransitionType.SLIDE_LEFT, bundle);
    }

    protected void openSourceBrowser(TransitionUtils.TransitionType transitionType) {
        Bundle extras = new Bundle();

        // The current zone is put first and the incoming intent's extras are copied after it, so
        // an intent that carries the same key overrides the zone value.
        extras.putSerializable("com.solrovia.playfi.speaker.extra.current_zone", PlayFiController.getInstance().getCurrentZone());
        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            extras.putAll(this.getIntent().getExtras());
        }
        TransitionUtils.startActivityWithTransition(this, SourceBrowserActivity.class, transitionType, extras);
    }

    protected void openMainActivity(TransitionUtils.TransitionType transitionType) {
        TransitionUtils.startActivityWithTransition(this, MainActivity.class, transitionType);
    }

    protected void openMainActivityWithExtras(TransitionUtils.TransitionType transitionType, Bundle bundle) {
        TransitionUtils.startActivityWithTransition(this, MainActivity.class, transitionType, bundle);
    }
}
