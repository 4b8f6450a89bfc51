package com.solrovia.playfi.iheartradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.philips.playfi.R;
import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.iheartradio.ui.myStations.MyStationsFragment;
import com.solrovia.playfi.iheartradio.ui.nowplaying.LiveRadioNowPlayingFragment;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiIHeartRadioSDKJNI;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A live station made a favourite on its now-playing screen is listed under My Stations. */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioMyStationsTest extends MusicServiceScreenTest {

    @Test
    public void aFavouriteLiveStationIsListedUnderMyStations() throws Exception {
        pairSpeaker("127.0.32.2");
        open(IHeartRadioActivity.class);
        signIn("listener@example.com", "standin-password");

        rows("For you");
        rows("Smooth Jazz 98");
        assertTrue(shown() instanceof LiveRadioNowPlayingFragment);
        View favourite = SdkTestSupport.waitFor(() -> { // thumbs down, thumbs up, play/stop, scan, favourite
            idle();
            View button = ((ViewGroup) shown().getView().findViewById(R.id.now_playing_controls_holder)).getChildAt(4);
            return button.isEnabled() ? button : null;
        }, 15000);
        favourite.performClick();
        idle();
        assertTrue(ShadowPlayFiIHeartRadioSDKJNI.getFavorites().contains("102"));

        activity.onBackPressed(); // to For You
        idle();
        activity.onBackPressed(); // to the main menu
        idle();
        rows("My stations");
        assertTrue(shown() instanceof MyStationsFragment);
        // the list comes from the recently played call: the favourite is in both of its sections
        assertEquals(Arrays.asList("FAVORITES", "Smooth Jazz 98", "RECENTLY LISTENED", "Smooth Jazz 98"), rows(null));
    }
}
