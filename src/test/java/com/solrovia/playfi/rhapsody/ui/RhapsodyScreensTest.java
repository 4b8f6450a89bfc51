package com.solrovia.playfi.rhapsody.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.philips.playfi.R;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiRhapsodySDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Napster as a user meets it: sign in, a genre's radio station played, and an account without a subscription. */
@RunWith(RobolectricTestRunner.class)
public class RhapsodyScreensTest {

    private LoopbackSpeaker speaker;
    private ActivityController<RhapsodyActivity> controller;
    private RhapsodyActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowPlayFiRhapsodySDKJNI.reset();
        ServiceScreens.device();
        controller = Robolectric.buildActivity(RhapsodyActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.7.5");
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // Signed out, as the settings screen does, so the next test starts at the sign-in screen.
        RhapsodyService.getInstance().pause();
        speaker.stop();
    }

    private void signIn() throws Exception {
        ServiceScreens.signIn(ServiceScreens.shown(activity, "LoginFragment"),
                ShadowPlayFiRhapsodySDKJNI.getUsername(), ShadowPlayFiRhapsodySDKJNI.getPassword());
    }

    @Test
    public void signInBrowseRadioAndPlayAStation() throws Exception {
        ShadowPlayFiRhapsodySDKJNI.setSubscribed(true);
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Radio");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "RadioFragment"), "Pop");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "BrowseStationsFragment"), "Pop Hits Radio");

        ServiceScreens.shown(activity, "NowPlayingRadioFragment");
        assertEquals("Pop Hits Radio", RhapsodyService.getInstance().getCurrentStation().getName());
    }

    @Test
    public void anAccountWithoutASubscriptionIsAskedToRenew() throws Exception {
        signIn();

        ServiceScreens.shown(activity, "RenewSubscriptionFragment").getView().findViewById(R.id.renew_subscription_button).performClick();

        assertNotNull(ServiceScreens.openedPage());
    }
}
