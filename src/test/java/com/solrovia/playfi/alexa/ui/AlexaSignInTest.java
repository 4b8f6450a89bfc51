package com.solrovia.playfi.alexa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.amazon.identity.auth.device.StandInAccount;
import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Alexa set-up of a speaker just added by PlayFi setup: splash, language, sign in with Amazon,
 * then things to try; a cancelled sign-in leaves the language screen up, a refused one reports
 * the failure.
 *
 * Needs from the speaker stand-in: product metadata (product id, serial, code challenge) for a
 * speaker with Alexa Voice Service, and Alexa registered (bit 31) once the speaker is authorized;
 * and from stubs/data/amazon.json an authorizationCode, clientId and redirectUri for the
 * authorization-code sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AlexaSignInTest {

    /** DeviceInfo's capability bit 16: Alexa Voice Service on board, not yet signed in. */
    private static final long ALEXA_SPEAKER = 1L << 16;

    private StandInNetwork network;
    private ActivityController<AlexaActivity> controller;
    private AlexaActivity activity;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppScreens.appRunning();
        network = new StandInNetwork();
        StandInSpeaker kitchenSpeaker = network.addSpeaker("A0B1C2D30091", "Kitchen", "127.0.5.91");
        kitchenSpeaker.setCapabilities(ALEXA_SPEAKER);
        // This build's own brand: a speaker of another brand is sent to its own app (AlexaOtherAppRequiredFragment).
        kitchenSpeaker.setBrand("Philips");
        network.start();
        SdkTestSupport.startSdk();
        DeviceGroup kitchen = SdkTestSupport.findDevice(ZoneId.ZONE_0, "Kitchen");

        ArrayList<DeviceGroup> setupDevices = new ArrayList<>();
        setupDevices.add(kitchen);
        Intent intent = new Intent(context, AlexaActivity.class);
        intent.putExtra("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", true);
        intent.putExtra("com.solrovia.playfi.alexa.ui.playfi_setup_device_list", setupDevices);
        controller = Robolectric.buildActivity(AlexaActivity.class, intent).setup();
        activity = controller.get();

        Fragment splash = ServiceScreens.shown(activity, "AlexaSplashScreenFragment");
        splash.getView().findViewById(R.id.button1).performClick();
        ServiceScreens.shown(activity, "AlexaLanguageFragment");
    }

    @After
    public void tearDown() {
        StandInAccount.setNextOutcome(StandInAccount.SUCCESS);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        SdkTestSupport.stopSdk();
        network.stop();
    }

    private void signIn() {
        Fragment language = activity.getSupportFragmentManager().findFragmentByTag("AlexaLanguageFragment");
        language.getView().findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void completedSignInShowsThingsToTry() throws Exception {
        signIn();

        assertNotNull(SdkTestSupport.waitFor(() -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("AlexaThingsToTryFragment");
            return fragment != null && fragment.isResumed() ? fragment : null;
        }, 60000));
        assertEquals(context.getString(R.string.Alexa_Setup_Complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedSignInReportsTheFailure() throws Exception {
        StandInAccount.setNextOutcome(StandInAccount.ERROR);
        signIn();

        SdkTestSupport.waitFor(() -> context.getString(R.string.Failed_To_Setup).equals(ShadowToast.getTextOfLatestToast()) ? true : null, 15000);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AlexaThingsToTryFragment"));
    }

    @Test
    public void cancelledSignInStaysOnTheLanguageScreen() throws Exception {
        StandInAccount.setNextOutcome(StandInAccount.CANCEL);
        signIn();
        // The progress dialog closes when the speaker's metadata is in and the sign-in starts.
        SdkTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() ? true : null, 15000);

        Fragment language = activity.getSupportFragmentManager().findFragmentByTag("AlexaLanguageFragment");
        assertTrue(language.isResumed());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AlexaThingsToTryFragment"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
