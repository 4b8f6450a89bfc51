/*
 * Provides a base player activity that sends the user back to MainActivity when the SDK reports a
 * lost connection, a power transition, a remote close, a takeover or an error. Each of these
 * callbacks puts one boolean flag in a Bundle and starts MainActivity with a zoom-out transition,
 * but does nothing when this activity is itself the launcher. onCreate fetches the shared
 * singletons and registers a local receiver for the close-activity action, and onDestroy
 * unregisters it. Subclasses can override hideReconnectingDialog3 and handleSessionEnd so that a
 * timestamp keyed by handleSessionEnd is stored in onCreate and onNewIntent and removed in
 * onDestroy. Volume key handling is dropped while AppSession reports the feature as disabled.
 */
package com.solrovia.playfi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;

import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayFiPlayerActivity;
import com.solrovia.playfi.sdk.update.UpdateManager;

/**
 * Lint's Registered check, which flags activities missing from the manifest, is silenced for this
 * class.
 */
@SuppressLint("Registered")
public class PlayFiActivityWithOptions extends PlayFiPlayerActivity {

    private final static String logPrefix = "PlayFiActivityWithOptions - ";
    private final static String appPackage = "com.solrovia.playfi";
    /**
     * Shared AppSession singleton assigned in onCreate; almost every method here reads it, so none
     * of them should run before onCreate.
     */
    private AppSession controller;
    private SetupFacade playerSession;
    private UpdateManager updateManager;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver closeActivityReceiver;

    /**
     * Returns the key used for the timestamp entry; the default null turns off timestamp
     * bookkeeping even when hideReconnectingDialog3 returns true.
     */
    protected String handleSessionEnd() {
        return null;
    }

    @Override
    public void onBeforeFinish() {
        Logger.closeLogFile();
    }

    /**
     * Default false; when a subclass returns true, the back key goes to the main menu and the
     * timestamp handling in onCreate, onNewIntent and onDestroy becomes active.
     */
    protected boolean hideReconnectingDialog3() {
        return false;
    }

    @Override
    protected void resetPlayback() {
        Logger.error("temp3", logPrefix + "handleDevicesLost()... our class name is: " + this.getLocalClassName());
        // When this activity is the launcher the callback does nothing, so MainActivity is not
        // started over itself.
        if (!thisActivityIsTheLauncherActivity()) {
            Bundle b = new Bundle();
            // The flag tells MainActivity why it was reopened; finishWithStatus669 sends this same
            // key.
            b.putBoolean("theConnectionWasLost", true);
            navigateToMainMenuZoomOutWithExtras(b);
        }
    }

    @Override
    protected void stopAndReset() {
        Logger.error("temp3", logPrefix + "handlePowerTransitionOfPrimaryDevice()... our class name is: " + getLocalClassName());
        if (!thisActivityIsTheLauncherActivity()) {
            Bundle b = new Bundle();
            b.putBoolean("thePrimaryDevicePowerTransition", true);
            navigateToMainMenuZoomOutWithExtras(b);
        }
    }

    @Override
    protected void handleRemoteClose() {
        Logger.error("temp3", logPrefix + "handlePrimaryDeviceWasRemoteClosed()... our class name is: " + this.getLocalClassName());
        if (!thisActivityIsTheLauncherActivity()) {
            Bundle b = new Bundle();
            b.putBoolean("thePrimaryDeviceWasRemoteClosed", true);
            navigateToMainMenuZoomOutWithExtras(b);
        }
    }

    @Override
    protected void handleDisconnect() {
        Logger.error("temp3", logPrefix + "handlePrimaryDeviceWasTakenOver()... our class name is: " + getLocalClassName());
        if (!thisActivityIsTheLauncherActivity()) {
            Bundle b = new Bundle();
            b.putBoolean("thePrimaryDeviceWasTaken", true);
            navigateToMainMenuZoomOutWithExtras(b);
        }
    }

    @Override
    public void finishWithStatus676() {
        Logger.debug(appPackage, logPrefix + "resetUIBackToMainMenuAndShowErrorDialog()");
        if (!thisActivityIsTheLauncherActivity()) {
            Bundle b = new Bundle();
            b.putBoolean("com.solrovia.playfi.ShowErrorMessage", true);
            navigateToMainMenuZoomOutWithExtras(b);
        }
    }

    @Override
    public void finishWithStatus670() {
        Logger.debug(appPackage, logPrefix + "resetUIBackToMainMenuAndShowInternetConnectionLostDialog()");
        if (!thisActivityIsTheLauncherActivity()) {
            Bundle b = new Bundle();
            b.putBoolean("com.solrovia.playfi.ShowInternetConnectionLost", true);
            navigateToMainMenuZoomOutWithExtras(b);
        }
    }

    @Override
    public void finishWithStatus669() {
        Logger.debug(appPackage, logPrefix + "resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog()");
        if (!thisActivityIsTheLauncherActivity()) {
            Bundle b = new Bundle();
            b.putBoolean("theConnectionWasLost", true);
            navigateToMainMenuZoomOutWithExtras(b);
        }
    }

    @Override
    protected void refreshState() {
        Logger.debug(appPackage, logPrefix + "onCloseApplication()");
        // Unlike the callbacks above, this one navigates even from the launcher activity and uses
        // the device default transition.
        Bundle b = new Bundle();
        b.putBoolean("com.solrovia.playfi.ExitApplication", true);
        navigateToMainMenuWithExtras(TransitionUtils.TransitionType.DEVICE_DEFAULT, b);
    }

    protected void navigateBackZoomOut() {
        navigateToMainMenu(TransitionUtils.TransitionType.ZOOM_OUT);
    }

    @Override
    protected void handleSdkError() {
        Logger.verbose(appPackage, logPrefix + "onCloseApplicationFromBackground() - startSearchingForPlayFiDevices()");
        // Device search is restarted before returning to the main menu.
        controllerSdk.startSearchingForDevices();
        navigateToMainMenu(TransitionUtils.TransitionType.DEVICE_DEFAULT);
    }

    void showReconnectingDialog3() {
        Logger.verbose(appPackage, logPrefix + "reinitializeSDK()");
        // The application context is set before reinitializeSDK, which receives the SDK objects
        // and this activity.
        controller.setAppContext(getApplicationContext());
        controller.reinitializeSDK(controllerSdk, playerFacade, updateManager, playerSession, this, true);
    }

    @Override
    public void onBackPressed() {
        // A subclass that returns true sends back to the main menu with zoom-out instead of the
        // default back behaviour.
        if (hideReconnectingDialog3()) {
            navigateToMainMenu(TransitionUtils.TransitionType.ZOOM_OUT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = AppSession.getInstance();
        playerSession = SetupFacade.getInstance();
        updateManager = UpdateManager.getInstance();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The receiver holds this activity and stays registered until onDestroy.
        closeActivityReceiver = new ActivityCloseReceiver(this);
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.solrovia.playfi.action.close_activity");
        // Registered with LocalBroadcastManager, so only broadcasts sent through the same local
        // manager reach it.
        localBroadcastManager.registerReceiver(closeActivityReceiver,mIntentFilter);
        if (!thisActivityIsTheLauncherActivity()) {
            // When consumeFirstLaunch returns true in a non-launcher activity, the SDK is
            // reinitialized and the user is sent to the main menu; the early return skips the
            // timestamp step.
            if (controller.consumeFirstLaunch()) {
                showReconnectingDialog3();
                navigateBackZoomOut();
                return;
            }
        } else {
            controller.setAppContext(getApplicationContext());
        }
        // handleSessionEnd is called twice, so an override should return the same key each time;
        // the value stored is the current time in milliseconds.
        if (hideReconnectingDialog3() && handleSessionEnd() != null) {
            Logger.verbose(appPackage, "onCreate() - " + this.getLocalClassName() + ", mApp.putServiceRootActivated()");
            controller.putTimestamp(handleSessionEnd(),System.currentTimeMillis());
        }
    }

    protected void navigateToMainMenuZoomOutWithExtras(Bundle extras) {
        navigateToMainMenuWithExtras(TransitionUtils.TransitionType.ZOOM_OUT, extras);
    }

    protected void navigateToMainMenu(TransitionUtils.TransitionType type) {
        TransitionUtils.startActivityWithTransition(this, MainActivity.class, type);
    }

    protected void navigateToMainMenuWithExtras(TransitionUtils.TransitionType type, Bundle extras) {
        TransitionUtils.startActivityWithTransition(this, MainActivity.class, type,extras);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the receiver registered in onCreate is removed here.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(closeActivityReceiver);
        }
        // Removes the entry stored under the same key by onCreate or onNewIntent.
        if (hideReconnectingDialog3() && handleSessionEnd() != null) {
            Logger.verbose(appPackage, "onDestroy() - " + this.getLocalClassName() + ", mApp.removeServiceRootActivated()");
            controller.removeTimestamp(handleSessionEnd());
        }


    }

    /**
     * The View argument is not read, which lets onResume call this with null.
     */
    public void onGoToOtherMenuButtonClicked(View v) {
        // Only a current zone that is playing or paused opens its now-playing screen; a null
        // source type does nothing.
        if (TuneInContentType.isPlaying(controller.getCurrentZone()) || TuneInContentType.isPaused(controller.getCurrentZone())) {
            MediaSourceType source = TuneInContentType.getSourceType(controller.getCurrentZone());
            if(source != null) {
                controller.launchMusicServiceNowPlaying(this, source, TransitionUtils.TransitionType.NO_ANIMATION);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug(appPackage, logPrefix + "onNewIntent() - " + this.getLocalClassName());
        super.onNewIntent(intent);
        // Applies the transition carried by the new intent before the timestamp is refreshed.
        AppSession.applyTransitionFromIntent(this, intent);
        if (hideReconnectingDialog3() && handleSessionEnd() != null) {
            Logger.verbose(appPackage, "onNewIntent() - " + this.getLocalClassName() + ", mApp.putServiceRootActivated()");
            controller.putTimestamp(handleSessionEnd(),System.currentTimeMillis());
        }
    }

    @Override
    protected void onResume() {
        // True when the activity is being resumed from a notification.
        boolean hasPendingView = TuneInContentType.isTransitionFromNotification();
        super.onResume();
        if(hasPendingView) {
            ZoneId newZone = TuneInContentType.getCurrentlyShownNotificationZone();
            // The zones are compared with ==, which tests identity and not equals().
            if(newZone == controller.getCurrentZone()) {
                // Same zone: reuse the playing-or-paused check and open now-playing without
                // animation.
                onGoToOtherMenuButtonClicked(null);
            } else {
                controller.setCurrentZone(newZone);
                // Different zone: switch the current zone first, then launch now-playing using the
                // launchMusicServiceNowPlaying overload without a transition argument, with no
                // playing check.
                controller.launchMusicServiceNowPlaying(this, TuneInContentType.getSourceType(newZone));
            }
        }
    }

    @Override
    protected final void handleVolumeDown(PlayFiSession payload) {
        // The method is final, so subclasses cannot bypass this check; while the feature is
        // disabled, volume down is ignored.
        if (!AppSession.isFeatureDisabled()) {
            super.handleVolumeDown(payload);
        }
    }

    @Override
    protected final void handleVolumeUp(PlayFiSession payload) {
        // Same gate for volume up.
        if (!AppSession.isFeatureDisabled()) {
            super.handleVolumeUp(payload);
        }
    }

}
