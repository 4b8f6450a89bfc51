package com.solrovia.playfi.alexa.connectedspeaker.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazon.identity.auth.device.StandInAccount;
import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.alexa.ui.AlexaActivity;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.alexa.AlexaCloudServer;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Signing a Play-Fi skill speaker in with Amazon from its Alexa settings: a cancelled and a failed
 * sign-in are reported on the sign-in screen, a completed one moves on to registering the speaker.
 */
@RunWith(RobolectricTestRunner.class)
// The JVM's own TLS, which trusts the Alexa cloud stand-in's certificate through the trust store
// settings it makes; Robolectric's Conscrypt finds no trust anchor for it.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AlexaConnectedSpeakerSignInTest {

    /** DeviceInfo's capability bit 8: the speaker offers the Play-Fi skill (3PDA). */
    private static final long SKILL_SPEAKER = 1L << 8;

    /**
     * Created and started fresh for each test in setUp; stopped in tearDown.
     */
    private StandInNetwork network;
    /**
     * Kept so the registering test can ask which address the speaker was paired with.
     */
    private StandInSpeaker study;
    private ActivityController<AlexaActivity> controller;
    private AlexaActivity activity;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppScreens.appRunning();
        network = new StandInNetwork();
        study = network.addSpeaker("A0B1C2D30071", "Study", "127.0.5.71");
        // Set before network.start(), so the speaker reports the skill bit from its first answer.
        study.setCapabilities(SKILL_SPEAKER);
        network.start();
        SdkTestSupport.startSdk();
        // Called only after startSdk; the DeviceGroup it returns is the argument handed to the
        // splash screen.
        DeviceGroup device = SdkTestSupport.findDevice(ZoneId.ZONE_0, "Study");

        controller = Robolectric.buildActivity(AlexaActivity.class).setup();
        activity = controller.get();
        // The activity is told which screen to show by this local broadcast action, with the
        // device carried in the extra below.
        Intent intent = new Intent("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_splash_screen_fragment");
        intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        // Waits until the splash fragment is on screen; signIn looks it up by the same tag.
        ServiceScreens.shown(activity, "AlexaConnectedSpeakerSplashScreenFragment");
    }

    @After
    public void tearDown() {
        // The outcome is set through a static call, so it outlives this test instance; resetting
        // it stops a CANCEL or ERROR from leaking into the next test.
        StandInAccount.setNextOutcome(StandInAccount.SUCCESS);
        if (controller != null) {
            // Close the activity before stopping the SDK it talks to.
            controller.pause().stop().destroy();
        }
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void cancelledSignInIsReportedAndTheScreenStays() throws Exception {
        // Must be set before the click, because the click starts the sign-in.
        StandInAccount.setNextOutcome(StandInAccount.CANCEL);
        signIn();

        // Only the text before the format argument is compared, so whatever fills the argument
        // does not matter.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(prefix(R.string.Alexa_Authorize_Cancelled)));
        // No setup fragment means the flow stayed on the sign-in screen.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AlexaConnectedSpeakerSetupFragment"));
    }

    @Test
    public void failedSignInIsReportedAndTheScreenStays() throws Exception {
        StandInAccount.setNextOutcome(StandInAccount.ERROR);
        signIn();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(prefix(R.string.Alexa_Authorize_Error)));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AlexaConnectedSpeakerSetupFragment"));
    }

    @Test
    public void completedSignInMovesOnToRegisteringTheSpeaker() throws Exception {
        signIn();

        // SUCCESS is the outcome left by tearDown, so no setNextOutcome call is needed here.
        assertNotNull(ServiceScreens.shown(activity, "AlexaConnectedSpeakerSetupFragment"));
        // Registering starts by pairing the phone with the speaker.
        SdkTestSupport.waitFor(() -> "127.0.0.1".equals(study.getPairedWith()) ? true : null, 30000);
    }

    /**
     * Needs the speaker stand-in to answer the certificate signing request (see requests/sdk.md).
     */
    @Test
    public void registeringPostsTheSpeakerToTheAlexaCloudWithTheSignedInToken() throws Exception {
        // Started before the click so the registration requests reach it; the finally block stops
        // it even when an assertion fails.
        AlexaCloudServer.start();
        try {
            signIn();

            // Each poll scans every request recorded so far and returns the first one on the
            // create path, or null to keep waiting up to 30 s.
            String create = SdkTestSupport.waitFor(() -> {
                for (String request : AlexaCloudServer.getRequests()) {
                    if (request.contains("/production/alexa-voice-services/connected-devices/configuration/create")) {
                        return request;
                    }
                }
                return null;
            }, 30000);
            assertTrue(create.contains("\"token\":\"" + StandInAccount.account().optString("token") + "\""));
        } finally {
            AlexaCloudServer.stop();
        }
    }

    private void signIn() {
        Fragment splash = activity.getSupportFragmentManager().findFragmentByTag("AlexaConnectedSpeakerSplashScreenFragment");
        splash.getView().findViewById(R.id.button1).performClick();
        // Runs the work the click posted to the main looper, so the sign-in has started when
        // signIn returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The toast's text up to its argument, e.g. "Authorization cancelled:". */
    private String prefix(int formatResId) {
        // Formatting with an empty argument leaves only the fixed text, and trim drops any
        // whitespace that stood next to the argument.
        return context.getString(formatResId, "").trim();
    }
}
