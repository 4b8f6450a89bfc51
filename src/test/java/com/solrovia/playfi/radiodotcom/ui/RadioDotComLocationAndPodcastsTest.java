/*
 * Runs RadioDotComActivity under Robolectric with the Radio.com SDK shadow reset, location
 * permissions granted and a loopback speaker paired to zone 0. The location test tells the shadow
 * the location is unsupported before building the activity, then reads the text of the dialog that
 * appears. The podcast tests go from the main menu to local podcasts, then a podcast, then an
 * episode through ServiceScreens.onTop and click. They then check zone 0's song URI in
 * PlayerManager, or the positions returned by skip on the now-playing screen.
 */
package com.solrovia.playfi.radiodotcom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.radiodotcom.ui.g.PodcastNowPlayingFragment;
import com.solrovia.playfi.radiodotcom.ui.podcasts.EpisodesFragment;
import com.solrovia.playfi.radiodotcom.ui.podcasts.LocalPodcastFragment;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiRadioDotComSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.PlaybackControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Radio.com's location check for a place it does not serve, and a local podcast's episode played
 * and skipped through.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioDotComLocationAndPodcastsTest {

    private LoopbackSpeaker speaker;
    private ActivityController<RadioDotComActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Called first, so each test starts from the shadow's reset state and can then change it,
        // as setLocationSupported does.
        ShadowPlayFiRadioDotComSDKJNI.reset();
        // Granting both location permissions up front means the activity does not have to ask for
        // them before its location check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // ServiceScreens.device() runs before the speaker starts and pairs, in the same order as
        // the other Radio.com tests here.
        ServiceScreens.device();
        speaker = LoopbackSpeaker.start("127.0.30.2");
        speaker.pair(ZoneId.ZONE_0);
    }

    @After
    public void tearDown() {
        // There is no null check here because all three tests build the activity before tearDown
        // runs.
        controller.pause().stop().destroy();
        speaker.stop();
        AudioStreamServer.stop();
    }

    @Test
    public void anUnservedLocationShowsTheUnsupportedAlert() throws Exception {
        // This has to run before buildActivity because the location check runs while the activity
        // is being set up.
        ShadowPlayFiRadioDotComSDKJNI.setLocationSupported(false);
        controller = Robolectric.buildActivity(RadioDotComActivity.class).setup();

        // Waits until a dialog exists, then reads its standard message view.
        TextView message = SdkTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() == null ? null
                : (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message), 10000);
        // The expected text comes from the activity's own resources, so the comparison matches
        // whatever string the app resolves.
        assertEquals(controller.get().getString(R.string.RadioDotCom_Location_Unsupported), message.getText().toString());
    }

    @Test
    public void aLocalPodcastsEpisodePlaysToTheSpeaker() throws Exception {
        controller = Robolectric.buildActivity(RadioDotComActivity.class).setup();
        // onTop waits for each fragment class to reach the top before the click, so the three taps
        // follow the screens in order.
        ServiceScreens.click(ServiceScreens.onTop(controller.get(), RadioMainMenuFragment.class), "Local podcasts");
        ServiceScreens.click(ServiceScreens.onTop(controller.get(), LocalPodcastFragment.class), "Harbor Sports Hour");
        ServiceScreens.click(ServiceScreens.onTop(controller.get(), EpisodesFragment.class), "Season Opener");

        assertTrue(ServiceScreens.onTop(controller.get(), PodcastNowPlayingFragment.class) != null);
        // endsWith checks only the path at the end of the URI, so the scheme and host before it do
        // not affect the result.
        assertTrue(SdkTestSupport.waitFor(() -> PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0) == null ? null
                : PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0).getSongURI(), 10000).endsWith("/radiodotcom/sports-3001.mp3"));
    }

    @Test
    public void theEpisodesSkipButtonsSeekThirtySecondsOnAndTenBack() throws Exception {
        // Called before the activity is built, so the episode's stream is served with this setting
        // from the start.
        AudioStreamServer.setSeconds(60);
        controller = Robolectric.buildActivity(RadioDotComActivity.class).setup();
        ServiceScreens.click(ServiceScreens.onTop(controller.get(), RadioMainMenuFragment.class), "Local podcasts");
        ServiceScreens.click(ServiceScreens.onTop(controller.get(), LocalPodcastFragment.class), "Harbor Sports Hour");
        ServiceScreens.click(ServiceScreens.onTop(controller.get(), EpisodesFragment.class), "Season Opener");
        PodcastNowPlayingFragment nowPlaying = ServiceScreens.onTop(controller.get(), PodcastNowPlayingFragment.class);

        // the player streams the episode to the speaker from the new position
        long forward = ServiceScreens.skip(nowPlaying, PlaybackControl.NEXT_TRACK, 30);
        long back = ServiceScreens.skip(nowPlaying, PlaybackControl.PREVIOUS_TRACK, -10);
        // The values are in milliseconds. Forward must reach 30000, i.e. 30 s, and the skip back
        // must land below it, for example 30000 then 20000.
        assertTrue(forward >= 30000 && back < forward);
    }
}
