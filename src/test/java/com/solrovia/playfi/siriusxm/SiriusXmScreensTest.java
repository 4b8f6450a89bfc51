/*
 * Drives SiriusXmActivity from its first screen with a LoopbackSpeaker paired to zone 0. signIn
 * builds the activity and submits the ShadowPlayFiSiriusXMSDKJNI credentials, and each test then
 * follows the screen that replaced the login form or checks that none did. setUp leaves the
 * subscription as the reset sets it; only the tests that need the main menu switch it on, and the
 * refusal test relies on the reset state. tearDown clears the SiriusXmManager session and stops
 * the speaker and AudioStreamServer, so no test inherits another's signed-in state.
 */
package com.solrovia.playfi.siriusxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.siriusxm.login.SiriusXmLoginFragment;
import com.solrovia.playfi.siriusxm.nowplaying.LiveChannelFragment;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiSiriusXMSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.ItemListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * SiriusXM as a user reaches it: the activity opens to its sign-in screen; the stand-in account
 * (trial over) is refused; a subscribed account reaches the main menu, browses the channels and
 * plays one to the stand-in speaker with its now-playing screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the live button measures its text
public class SiriusXmScreensTest {

    private LoopbackSpeaker speaker;
    private ActivityController<SiriusXmActivity> controller;

    @Before
    public void setUp() throws Exception {
        // No setSubscribed here. A test that wants a subscriber must call it before signIn,
        // because the sign-in result depends on it.
        ShadowPlayFiSiriusXMSDKJNI.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        speaker = LoopbackSpeaker.start("127.0.8.3");
        // Paired to zone 0, the zone whose current song the playing test reads through
        // PlayerManager.
        speaker.pair(ZoneId.ZONE_0);
    }

    @After
    public void tearDown() {
        // Null if a test failed before signIn built the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        SiriusXmManager.getInstance().resetSession();
        speaker.stop();
        AudioStreamServer.stop();
    }

    /**
     * Returns the login screen itself, not the screen after it. Callers pass it to
     * ServiceScreens.top to get the screen that replaced it, or compare it with the top screen.
     */
    private Fragment signIn() throws Exception {
        controller = Robolectric.buildActivity(SiriusXmActivity.class).setup();
        Fragment login = ServiceScreens.top(controller.get(), null);
        assertTrue(login instanceof SiriusXmLoginFragment);
        ServiceScreens.signIn(login, ShadowPlayFiSiriusXMSDKJNI.getUsername(), ShadowPlayFiSiriusXMSDKJNI.getPassword());
        return login;
    }

    @Test
    public void theUnpaidAccountIsRefusedOnTheSignInScreen() throws Exception {
        Fragment login = signIn();

        TextView status = login.getView().findViewById(R.id.status_text);
        // The status text is filled later, so the test polls until it is non-empty, for up to 10
        // seconds.
        SdkTestSupport.waitFor(() -> status.getText().length() > 0 ? true : null, 10000);
        // the service's own message (stand-in account: trial over)
        assertEquals("Your free trial has ended.", status.getText().toString());
        // The login is still the top screen, so the refused account never left it.
        assertSame(login, ServiceScreens.top(controller.get(), null));
    }

    @Test
    public void aSubscriberBrowsesTheChannelsAndPlaysOne() throws Exception {
        ShadowPlayFiSiriusXMSDKJNI.setSubscribed(true);
        Fragment login = signIn();
        ItemListFragment menu = (ItemListFragment) ServiceScreens.top(controller.get(), login);
        // Exact list and order, so an extra or reordered menu row fails the test.
        assertEquals(List.of("Channels", "Shows and on demand", "Favorites", "Settings"), ServiceScreens.titles(menu));

        ServiceScreens.click(menu, "Channels");
        ItemListFragment categories = (ItemListFragment) ServiceScreens.top(controller.get(), menu);
        assertEquals(List.of("All channels", "Pop", "Rock", "Comedy"), ServiceScreens.titles(categories));
        ServiceScreens.click(categories, "Pop");
        ItemListFragment channels = (ItemListFragment) ServiceScreens.top(controller.get(), categories);
        // Checks only that Hits One is present, so Pop may list other channels as well.
        assertTrue(ServiceScreens.titles(channels).contains("Hits One"));
        ServiceScreens.click(channels, "Hits One");

        assertTrue(ServiceScreens.onTop(controller.get(), LiveChannelFragment.class) != null);
        assertEquals("Hits One", PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0).getSongName());
    }

    @Test
    public void logoutInSettingsEndsTheSessionAndShowsTheSignInScreen() throws Exception {
        ShadowPlayFiSiriusXMSDKJNI.setSubscribed(true);
        Fragment login = signIn();
        ItemListFragment menu = (ItemListFragment) ServiceScreens.top(controller.get(), login);
        ServiceScreens.click(menu, "Settings");
        ServiceScreens.click((ItemListFragment) ServiceScreens.top(controller.get(), menu), "Logout");
        // Logout's confirmation is found by its dialog tag.
        DialogFragment confirm = (DialogFragment) ServiceScreens.shown(controller.get(), "GenericDialogFragment:0");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Confirm"

        // A login screen is on top again, and assertNotSame requires a new instance rather than
        // the first login fragment.
        assertNotSame(login, ServiceScreens.onTop(controller.get(), SiriusXmLoginFragment.class));
        // The stored cookie must read empty; because the default passed is also empty, a removed
        // key passes as well.
        assertEquals("", SecureSharedPreferences.getInstance(controller.get()).getString2("sdk.siriusxm.SXMDataCookie", ""));
    }
}
