package com.solrovia.playfi.soundmachine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.philips.playfi.R;

import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.soundmachine.ErrorDispatcher;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineManager;
import com.solrovia.playfi.soundmachine.ui.c.NowPlayingFragment;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiSoundMachineSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.PlaybackControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** SoundMachine as a user meets it: sign in, a station played and its song liked, and a lapsed subscription. */
@RunWith(RobolectricTestRunner.class)
public class SoundMachineScreensTest {

    private LoopbackSpeaker speaker;
    private ActivityController<SoundMachineActivity> controller;
    private SoundMachineActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowPlayFiSoundMachineSDKJNI.reset();
        ErrorDispatcher.getInstance().clearError();
        ServiceScreens.device();
        controller = Robolectric.buildActivity(SoundMachineActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.7.6");
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // Signed out, as the settings screen does, so the next test starts at the sign-in screen.
        SoundMachineManager.getInstance().reset();
        ErrorDispatcher.getInstance().clearError();
        speaker.stop();
    }

    private void signInAndPickAStation() throws Exception {
        ServiceScreens.signIn(ServiceScreens.shown(activity, "LoginFragment"),
                ShadowPlayFiSoundMachineSDKJNI.getUsername(), ShadowPlayFiSoundMachineSDKJNI.getPassword());
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Stations");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "AbsBrowseFragment"), "Morning Jazz");
    }

    @Test
    public void signInBrowseStationsAndPlayOne() throws Exception {
        ShadowPlayFiSoundMachineSDKJNI.setSubscribed(true);
        signInAndPickAStation();

        ServiceScreens.shown(activity, "NowPlayingFragment");
        assertEquals("pl-1", SoundMachineManager.getInstance().getCurrentSongName());
    }

    @Test
    public void aThumbsUpLikesThePlayingSong() throws Exception {
        ShadowPlayFiSoundMachineSDKJNI.setSubscribed(true);
        signInAndPickAStation();
        NowPlayingFragment nowPlaying = (NowPlayingFragment) ServiceScreens.shown(activity, "NowPlayingFragment");
        // The screen shows the song's title once it has the song's metadata.
        SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            CharSequence title = ((TextView) nowPlaying.getView().findViewById(R.id.trackTitleText)).getText();
            return title.length() > 0 ? title : null;
        }, 15000);

        nowPlaying.getControlView(PlaybackControl.THUMBS_UP).performClick();

        assertTrue(SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return nowPlaying.getControlView(PlaybackControl.THUMBS_UP).isSelected() ? true : null;
        }, 15000));
    }

    @Test
    public void aLapsedSubscriptionIsRefusedPlayback() throws Exception {
        signInAndPickAStation();

        SdkTestSupport.waitFor(() -> ErrorDispatcher.getInstance().getError(), 15000);
        assertEquals("VALIDATION_FAILED", ErrorDispatcher.getInstance().getError().getErrors().getErrorCode());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("NowPlayingFragment"));
    }
}
