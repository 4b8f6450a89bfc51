/*
 * One scenario saves the playing playlist as a preset from the now-playing options menu. It then
 * plays a different playlist, leaves the service, taps the preset card, and checks that playback
 * returns to the saved playlist. The activity controller that AppScreens.tapPreset returns is kept
 * in a field so that the @After method can tear it down even when an assertion fails.
 */
package com.solrovia.playfi.amazon.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.amazon.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.sdk.amazon.AmazonManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiAmazonSDKJNI;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A subscriber saves the playing playlist as a preset from now playing; a tap on its card plays it again. */
@RunWith(RobolectricTestRunner.class)
public class AmazonPresetTest extends MusicServiceScreenTest {

    /**
     * Stays null until tapPreset runs, so closePresets skips teardown when the test stopped
     * earlier.
     */
    private ActivityController<AppCompatActivity> host;

    @After
    public void closePresets() {
        if (host != null) {
            // Runs pause, stop and destroy in lifecycle order, so the presets screen is finished
            // before the next test starts.
            host.pause().stop().destroy();
        }
    }

    @Test
    public void aSavedPlaylistPresetPlaysAgainFromItsCard() throws Exception {
        pairSpeaker("127.0.50.1");
        ShadowPlayFiAmazonSDKJNI.setSubscribed(true);
        open(AmazonActivity.class);
        rows("Playlists");
        rows("Morning Jazz");
        rows("Coffee and Keys");

        NowPlayingFragment nowPlaying = (NowPlayingFragment) shown();
        // findItem returns null while the menu lacks the save-to-preset item, so waitFor keeps
        // polling until the menu has been built with it.
        MenuItem save = SdkTestSupport.waitFor(() -> { idle(); return shadowOf(activity).getOptionsMenu().findItem(R.id.action_save_to_preset); }, 15000);
        // The item is handed to the fragment directly. The confirmation it raises is then the
        // latest dialog, and its positive button accepts the save.
        nowPlaying.onOptionsItemSelected(save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Then the user plays another playlist and leaves the service.
        close();
        // Playing the Road Trip track between the save and the tap means the tap has to change
        // what plays, rather than finding Morning Jazz still current.
        open(AmazonActivity.class);
        rows("Playlists");
        rows("Road Trip");
        rows("Open Highway");
        close();
        // The request count is taken before the tap, so the wait below looks only at later
        // requests; an earlier request for the same path cannot satisfy it.
        int requests = AudioStreamServer.getRequests().size();
        host = AppScreens.tapPreset("Morning Jazz");

        // The preset's playlist plays again, from its first track.
        SdkTestSupport.waitFor(() -> AudioStreamServer.getRequests().subList(requests, AudioStreamServer.getRequests().size()).contains("/amazon/stream/t1") ? true : null, 15000);
        // The expected title is the first track of the saved playlist, neither the track that was
        // playing when the preset was saved nor the Road Trip track.
        assertEquals("Sunrise Walk", AmazonManager.getInstance().getCurrentTrack().getTrackDefinition().getTitle());
    }

}
