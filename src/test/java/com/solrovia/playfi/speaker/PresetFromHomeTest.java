/*
 * Runs the app end to end under Robolectric, with one StandInNetwork speaker and local vTuner and
 * audio-stream servers. The test pairs Porch to the home's zone, saves one radio station as a
 * preset, switches to a second station, then taps the preset's card on the home page. Robolectric
 * only records the services the app starts, so the test drains those recorded intents and runs
 * StartPresetPlaybackNotificationService itself. tapCard and find locate a visible text in the
 * view tree and click its nearest clickable ancestor. tearDown stops the SDK first, then the
 * network, then the two servers.
 */
package com.solrovia.playfi.speaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.preset.playback.StartPresetPlaybackNotificationService;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.VtunerServer;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;
import com.solrovia.playfi.vtuner.ui.VTunerCommonListFragment;
import com.solrovia.playfi.vtuner.ui.VtunerActivity;
import com.solrovia.playfi.vtuner.ui.nowplaying.RadioNowPlayingFragment;
import com.solrovia.playfi.widget.ItemListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A preset tapped on the home's Scenes page while the zone plays another station: the preset
 * playback service re-pairs the zone with the preset's speaker and plays the preset's station,
 * and the home keeps the zone's card.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetFromHomeTest {

    /**
     * The Robolectric application, used here to grant permissions and to read back the services
     * the app asked to start.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInNetwork network;

    @After
    public void tearDown() {
        // The SDK is stopped before the network and servers that it talks to.
        SdkTestSupport.stopSdk();
        network.stop();
        VtunerServer.reset();
        AudioStreamServer.stop();
    }

    @Test
    public void aPresetTappedOnTheHomePlaysOnItsSpeaker() throws Exception {
        // Started before any screen is built; tearDown resets it, so each test run begins from the
        // server's start state.
        VtunerServer.start();
        // Granted up front so the app's checks for these two permissions pass without any prompt
        // under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
        network = new StandInNetwork();
        // Porch is the only speaker, so it is both the zone's speaker and the one the saved preset
        // records.
        StandInSpeaker porch = network.addSpeaker("A0B1C2D34401", "Porch", "127.0.44.1");
        network.start();
        ActivityController<MainActivity> home = HomeTestSupport.startHome(1);
        HomeTestSupport.playTo(home, "Porch", porch);

        // Internet radio: a station saved as a preset from its now-playing menu, then another
        // station plays.
        ActivityController<VtunerActivity> radio = Robolectric.buildActivity(VtunerActivity.class).setup();
        // Favorites is the radio's first list; tapping the station opens its now-playing screen,
        // which onTop then returns.
        ItemListFragment favorites = ServiceScreens.onTop(radio.get(), VTunerCommonListFragment.class);
        ServiceScreens.click(favorites, "Harbour News Radio");
        Fragment nowPlaying = ServiceScreens.onTop(radio.get(), RadioNowPlayingFragment.class);
        // Waiting until Porch has requested the stream ensures the preset is saved from a station
        // that is actually playing.
        SdkTestSupport.waitFor(() -> AudioStreamServer.getRequests().contains("/vtuner/harbour-news.wav") ? true : null, 15000);
        // The fragment's menu handler is called directly with the real item from the activity's
        // options menu. The latest dialog is the save confirmation, which is accepted through its
        // positive button.
        nowPlaying.onOptionsItemSelected(shadowOf(radio.get()).getOptionsMenu().findItem(R.id.action_save_to_preset));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The two back presses leave now-playing and the favorites list, returning to the radio's
        // menu screen.
        radio.get().onBackPressed();
        radio.get().onBackPressed();
        ItemListFragment menu = (ItemListFragment) ServiceScreens.top(radio.get(), favorites);
        ServiceScreens.click(menu, "Genre");
        ItemListFragment genres = (ItemListFragment) ServiceScreens.top(radio.get(), menu);
        ServiceScreens.click(genres, "Jazz");
        ServiceScreens.click((ItemListFragment) ServiceScreens.top(radio.get(), genres), "Loopback Jazz");
        // Once the second stream has been requested, the zone plays a station other than the
        // preset's, which the later check of the last request relies on.
        SdkTestSupport.waitFor(() -> AudioStreamServer.getRequests().contains("/vtuner/loopback-jazz.wav") ? true : null, 15000);
        // The radio activity is torn down and the home is paused and resumed, putting the home
        // back in the foreground before its cards are read.
        radio.pause().stop().destroy();
        home.pause().resume();

        // Back on the home, the Scenes page's card; the app's start of the playback service runs.
        SdkTestSupport.waitFor(() -> {
            // Idling runs the main looper on each poll so the card can appear. The lambda yields
            // true or null, never false, as every waitFor call here does for "not yet".
            HomeTestSupport.idle();
            return tapCard(home.get().getWindow().getDecorView(), "Harbour News Radio") ? true : null;
        }, 15000);
        // Idling first lets the click's work post its service start before the recorded intents
        // are drained.
        HomeTestSupport.idle();
        // Every recorded start intent is consumed, but only the preset playback service is built
        // and run, with flags 0 and start id 1.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (StartPresetPlaybackNotificationService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(StartPresetPlaybackNotificationService.class, service).create().startCommand(0, 1);
            }
        }

        // Porch fetches the preset's stream and plays it, and the home's zone card shows it.
        SdkTestSupport.waitFor(() -> {
            // The last request is checked, not any request. harbour-news was already fetched once
            // before the preset was saved, so [harbour-news, loopback-jazz] fails, and only [...,
            // loopback-jazz, harbour-news] shows the preset replaying.
            List<String> requests = AudioStreamServer.getRequests();
            return "/vtuner/harbour-news.wav".equals(requests.get(requests.size() - 1)) ? true : null;
        }, 30000);
        SdkTestSupport.waitFor(() -> {
            HomeTestSupport.idle();
            // The zone's card on the home must now show the preset's station title.
            return AppScreens.shows(HomeTestSupport.card(home.get()), "Harbour News Radio") ? true : null;
        }, 15000);
        // The byte count is zeroed first, so the next wait proves that fresh audio arrives after
        // the switch, not bytes left from the earlier stations.
        porch.resetAudioBytes();
        SdkTestSupport.waitFor(() -> porch.getAudioBytes() > 0 ? true : null, 15000);
    }

    /** Clicks the clickable view around the text on the page. */
    private static boolean tapCard(View root, String text) {
        // The loop climbs from the matched text view through every parent that is a View and
        // clicks the first one with a click listener. It returns false when the text is not found
        // or no ancestor listens, which keeps the caller polling.
        for (View view = find(root, text); view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.hasOnClickListeners()) {
                return view.performClick();
            }
        }
        // Reached when find returned null or no view on the path had a listener.
        return false;
    }

    private static View find(View view, String text) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so text inside a
        // hidden card is never matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against the CharSequence directly, with no conversion to String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof check in the condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // No visible TextView with exactly this text exists under the view.
        return null;
    }
}
