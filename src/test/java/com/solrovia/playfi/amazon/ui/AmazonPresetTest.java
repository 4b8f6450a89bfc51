package com.solrovia.playfi.amazon.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.amazon.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.preset.playback.StartPresetPlaybackNotificationService;
import com.solrovia.playfi.preset.ui.PresetFragment;
import com.solrovia.playfi.sdk.amazon.AmazonManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiAmazonSDKJNI;
import com.solrovia.playfi.stubs.shadows.ShadowWorkerSleepSystemClock;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A subscriber saves the playing playlist as a preset from now playing; a tap on its card plays it again. */
@RunWith(RobolectricTestRunner.class)
// The preset playback service polls the zone's pairing once a second on a worker thread.
@Config(shadows = ShadowWorkerSleepSystemClock.class)
public class AmazonPresetTest extends MusicServiceScreenTest {

    private ActivityController<AppCompatActivity> host;

    @After
    public void closePresets() {
        if (host != null) {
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
        MenuItem save = SdkTestSupport.waitFor(() -> { idle(); return shadowOf(activity).getOptionsMenu().findItem(R.id.action_save_to_preset); }, 15000);
        nowPlaying.onOptionsItemSelected(save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Then the user plays another playlist and leaves the service.
        close();
        open(AmazonActivity.class);
        rows("Playlists");
        rows("Road Trip");
        rows("Open Highway");
        close();
        int requests = AudioStreamServer.getRequests().size();
        tapPresetCard("Morning Jazz");

        // The preset's playlist plays again, from its first track.
        SdkTestSupport.waitFor(() -> AudioStreamServer.getRequests().subList(requests, AudioStreamServer.getRequests().size()).contains("/amazon/stream/t1") ? true : null, 15000);
        assertEquals("Sunrise Walk", AmazonManager.getInstance().getCurrentTrack().getTrackDefinition().getTitle());
    }

    /**
     * The presets page as the start panel shows it; its only card, showing the name, tapped (the
     * home's receiver starting the playback service).
     */
    private void tapPresetCard(String name) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent start = new Intent(context, StartPresetPlaybackNotificationService.class).putExtras(intent);
                Robolectric.buildService(StartPresetPlaybackNotificationService.class, start).create().startCommand(0, 1);
            }
        }, new IntentFilter("com.solrovia.playfi.preset.start_preset_playback_service"));
        host = Robolectric.buildActivity(AppCompatActivity.class);
        host.get().setTheme(R.style.Theme_Brandable_Presets);
        host.setup();
        PresetFragment page = new PresetFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, "PresetFragment").commitNow();
        RecyclerView list = SdkTestSupport.waitFor(() -> {
            idle();
            RecyclerView found = AppScreens.findView(page.getView(), RecyclerView.class);
            return found != null && found.getChildCount() > 1 && AppScreens.shows(found.getChildAt(found.getChildCount() - 1), name) ? found : null;
        }, 15000);
        // Under the header of the speakers: the preset's card.
        list.getChildAt(list.getChildCount() - 1).performClick();
    }
}
