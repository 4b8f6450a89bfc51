/*
 * Decides where the user goes once setup succeeds, with no layout of its own, because onCreate
 * calls routeAfterSetup straight away. It first checks the first found speaker for an update, and
 * if one applies it opens the main menu with an update prompt and returns 4001 to its caller.
 * Otherwise it sends a Chromecast set to ChromecastActivity, offers Alexa setup for an online
 * group that hasAnyGaDevice, or clears the found speakers and resets to the main menu. Any result
 * from a later screen closes it.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiActivityWithOptions;
import com.solrovia.playfi.chromecast.ChromecastActivity;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.chromecast.util.ChromecastDeviceUtils;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sdk.update.UpdateManager;

import java.util.List;

public class SetupSuccessActivity extends PlayFiActivityWithOptions {
    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "SetupSuccessActivity - ";

    private com.solrovia.playfi.device.info.SetupFacade setupFacade;

    private void routeAfterSetup() {
        com.solrovia.playfi.AppSession appState = com.solrovia.playfi.AppSession.getInstance();
        UpdateManager updateMgr = UpdateManager.getInstance();
        // Only the first found speaker is checked, and get(0) requires at least one found speaker
        // at this point.
        UpdateAvailability2 updateType = updateMgr.getUpdateAvailability(appState.getFoundSpeakers().get(0));
        boolean updateAvailable = false;
        if (updateType != UpdateAvailability2.NO_UPDATE) {
            // These four types count as required; any other type except NO_UPDATE is treated as
            // optional.
            if (updateType == UpdateAvailability2.MANDATORY_UPDATE || updateType == UpdateAvailability2.NO_LONGER_SUPPORTED ||
                    updateType == UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY ||
                    updateType == UpdateAvailability2.RECOVERY_UPDATE) {
                updateAvailable = true;
            }
            Logger.verbose("com.solrovia.playfi", "SetupSuccessActivity - updateType: " + updateType + ", bMandatoryUpdate: " + updateAvailable);

            //reset only if the update is optional
            if (!updateAvailable) {
                appState.setUpdateDialogShown(false);
                appState.clearZoneWhichIsPlayingService();
            }

            //go to the main menu with the update prompt
            Bundle bundle = new Bundle();
            bundle.putBoolean("com.solrovia.playfi.UpdateAvailable", true);
            navigateToMainMenuZoomOutWithExtras(bundle);
            // 4001 tells the caller to finish too, unwinding the setup screens.
            setResult(4001);
            finish();
        } else {
            List<DeviceGroup> foundSpeakers = appState.getFoundSpeakers();
            // With no found speakers this branch does nothing, and the activity stays open.
            if (foundSpeakers.size() > 0) {
                //If a Chromecast was just set up, prompt the user to set up Alexa
                if (ChromecastDeviceUtils.isAnyChromecastDevice(foundSpeakers)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", true);
                    TransitionUtils.startActivityWithTransition(SetupSuccessActivity.this, ChromecastActivity.class,
                            TransitionUtils.TransitionType.ZOOM_IN, bundle);
                    // finishAfterTransition lets the zoom-in run before this activity closes.
                    finishAfterTransition();
                } else {
                    try {
                        // Alexa setup is offered only when the first group hasAnyGaDevice and is
                        // not offline; a GroupException from either check falls through to the
                        // plain main-menu path in the catch below.
                        if (foundSpeakers.get(0).hasAnyGaDevice() && !PlayFiController.getInstance().isDeviceOffline(foundSpeakers.get(0))) {
                            //Prompt Alexa set up for the Chromecasts that aren't set up for Alexa
                            ChromecastDeviceUtils.promptAlexaSetupForChromecasts(this);

                            //the activity should finish here
                            finishAfterTransition();
                        } else {
                            //clear out the found speakers
                            appState.clearFoundSpeakers();

                            //go to the main menu with no update prompt
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
                            navigateToMainMenuZoomOutWithExtras(bundle);
                            finishAfterTransition();
                        }
                    } catch (DeviceGroup.GroupException e) {
                        //clear out the found speakers
                        appState.clearFoundSpeakers();

                        //the Alexa check failed, go to the main menu with no update prompt
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
                        navigateToMainMenuZoomOutWithExtras(bundle);
                        finishAfterTransition();
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(logTag, logPrefix + "onActivityResult called " + resultCode);
        // A cancelled later screen also ends setup here, and 4001 is passed up.
        if (resultCode == RESULT_CANCELED) {
            Logger.debug(logTag, logPrefix + "onActivityResult RESULT_CANCELED");
            setResult(4001);
            finish();
        } else {
            Logger.debug(logTag, logPrefix + "onActivityResult everything else");
            super.onActivityResult(requestCode, resultCode, data);

            // 4001 and 4003 are both passed up as 4001; any other code still finishes, without
            // setting a result.
            if (resultCode == 4001 ||
                    resultCode == 4003) {
                Logger.debug(logTag, logPrefix + "onActivityResult FINISH_PREVIOUS_SETUP_ACTIVITIES");
                setResult(4001);
                finish();
            }
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(logTag, logPrefix + "onCreate()");

        try {
            // A NullPointerException from the base onCreate is logged, and routing still runs.
            super.onCreate(savedInstanceState);
        } catch (NullPointerException e) {
            Logger.error(logTag, logPrefix + e.getMessage());
        }

        setupFacade = SetupFacade.getInstance();

        // Routes immediately; no content view is set, so this screen only dispatches.
        routeAfterSetup();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding any items leaves the options menu empty.
        return true;
    }

}
