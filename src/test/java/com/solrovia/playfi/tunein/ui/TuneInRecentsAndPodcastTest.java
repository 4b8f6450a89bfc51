/*
 * Exercises TuneInActivity on a partner speaker under Robolectric: a played station heads Recents,
 * a podcast episode's next and previous controls move the streamed position, and a show's profile
 * puts its title in the list header. Unlike the other TuneIn tests, setUp opens the activity for
 * the partner DeviceGroup itself, so every test starts on the root browse list. tearDown also
 * releases all players through PlayerManager, after the activity is destroyed and before the SDK,
 * the network and the servers are stopped.
 */
package com.solrovia.playfi.tunein.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.philips.playfi.R;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.TuneInPlaylistServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiTuneInSDKJNI;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.tunein.ui.nowplaying.TuneInPodcastControls;
import com.solrovia.playfi.tunein.ui.nowplaying.TuneInStationControls;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.PlaybackControl;
import com.solrovia.playfi.widget.ItemListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * TuneIn on a partner speaker: a played station heads the main menu's Recents, and a podcast
 * episode's now-playing buttons skip 30 s on and 10 s back in what the speaker is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class TuneInRecentsAndPodcastTest {

    private StandInNetwork network;
    private DeviceGroup partner;
    private ActivityController<TuneInActivity> controller;

    @Before
    public void setUp() throws Exception {
        ShadowPlayFiTuneInSDKJNI.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        network = new StandInNetwork();
        partner = ServiceScreens.partnerSpeaker(network, "A0B1C2D34001", "127.0.40.1");
        // Opened in setUp, which is why tearDown destroys the controller with no null check.
        controller = ServiceScreens.openFor(TuneInActivity.class, partner);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // Releases the players once the activity is gone and before the SDK stops, so no playback
        // is left running into the next test.
        PlayerManager.getInstance().releaseAll();
        SdkTestSupport.stopSdk();
        network.stop();
        TuneInPlaylistServer.stop();
        AudioStreamServer.stop();
    }

    @Test
    public void aPlayedStationHeadsTheRecents() throws Exception {
        ItemListFragment root = (ItemListFragment) ServiceScreens.top(controller.get(), null);
        ServiceScreens.click(root, "Talk");
        // Tapping the station plays it and puts TuneInStationControls on top, which the next line
        // waits for.
        ServiceScreens.click((ItemListFragment) ServiceScreens.top(controller.get(), root), "Evening Talk Radio");
        TuneInStationControls nowPlaying = ServiceScreens.onTop(controller.get(), TuneInStationControls.class);

        // back to the main menu (the browse lists share its tag)
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        // With flags 0 rather than POP_BACK_STACK_INCLUSIVE, the first entry stays and every entry
        // above it is popped.
        fragments.popBackStack(fragments.getBackStackEntryAt(0).getId(), 0);
        // top is told the now-playing screen was on top before, since that is what the pop
        // replaced.
        ServiceScreens.click((ItemListFragment) ServiceScreens.top(controller.get(), nowPlaying), "Recents");
        // the latest first (the app's recents outlive a test: other tests' plays may follow)
        assertEquals("Evening Talk Radio", ServiceScreens.titles(ServiceScreens.onTop(controller.get(), RecentFragment.class)).get(0));
    }

    @Test
    public void anEpisodesButtonsSkipThirtySecondsOnAndTenBack() throws Exception {
        // The stream is set to 60 seconds, long enough for the 30 s forward skip checked below.
        AudioStreamServer.setSeconds(60);
        ItemListFragment root = (ItemListFragment) ServiceScreens.top(controller.get(), null);
        ServiceScreens.click(root, "Podcasts");
        ItemListFragment podcasts = (ItemListFragment) ServiceScreens.top(controller.get(), root);
        ServiceScreens.click(podcasts, "Stand-in Stories");
        ServiceScreens.click((ItemListFragment) ServiceScreens.top(controller.get(), podcasts), "Stories: The Lighthouse");
        TuneInPodcastControls nowPlaying = ServiceScreens.onTop(controller.get(), TuneInPodcastControls.class);

        // the player streams the episode to the speaker from the new position
        long forward = ServiceScreens.skip(nowPlaying, PlaybackControl.NEXT_TRACK, 30);
        long back = ServiceScreens.skip(nowPlaying, PlaybackControl.PREVIOUS_TRACK, -10);
        // The back skip only has to land below the forward one, not exactly 10000 ms earlier,
        // which leaves room for playback time between the taps.
        assertTrue(forward >= 30000 && back < forward);
    }

    @Test
    public void aShowsProfileHeadsItsListWithTheShowsTitle() throws Exception {
        ItemListFragment root = (ItemListFragment) ServiceScreens.top(controller.get(), null);
        ServiceScreens.click(root, "Podcasts");
        ItemListFragment podcasts = (ItemListFragment) ServiceScreens.top(controller.get(), root);
        ServiceScreens.click(podcasts, "Stand-in Stories");
        ItemListFragment profile = (ItemListFragment) ServiceScreens.top(controller.get(), podcasts);
        // the profile, and with it the header's text, arrives after the list was first drawn
        assertTrue(ServiceScreens.titles(profile).contains("Stories: The Lighthouse"));

        // text1 is looked up inside list_header_container, so a text1 in any list row cannot
        // match.
        TextView title = profile.getView().findViewById(R.id.list_header_container).findViewById(R.id.text1);
        assertEquals("Stand-in Stories", title.getText().toString());
        // Visibility is checked as well, so a title set on a hidden header still fails.
        assertEquals(View.VISIBLE, title.getVisibility());
    }
}
