package com.solrovia.playfi.mediabrowser.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.localmedia.LocalMusicTest;
import com.solrovia.playfi.mediabrowser.ui.tabs.SongsFragment;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.webserver.WebServerFacade;
import com.solrovia.playfi.stubs.media.StandInMediaStore;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ItemListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * A song of the Songs tab plays, now playing's "save to preset" keeps it as a preset, and once the
 * player is stopped a tap on the preset's card on the presets page plays the songs again on the
 * speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowserPresetTest {

    /**
     * Robolectric's application for this test, used for permissions, files and strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInNetwork network;
    private StandInSpeaker speaker;
    private ActivityController<MediaBrowserActivity> controller;
    /**
     * The presets page that tapPreset opens, ended in tearDown.
     */
    private ActivityController<AppCompatActivity> host;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandInMediaStore store = StandInMediaStore.install();
        File music = new File(app.getFilesDir(), "Music");
        music.mkdirs();
        // Writes tide.wav before the store entry points at it, since this test plays the song and
        // the speaker has to receive audio.
        LocalMusicTest.wav(new File(music, "tide.wav"));
        store.addSong("Tide Pool", "Ada Lark", "Shorelines", "Folk", 1, new File(music, "tide.wav").getPath());
        network = new StandInNetwork();
        // A speaker address of its own, apart from the other tests.
        speaker = network.addSpeaker("C0D1E2F35401", "Porch", "127.0.54.1");
        network.start();
        // The list screens bind the app's task service.
        Intent bind = new Intent(app, AsyncTaskExecutorService.class);
        // Same service binding as in MediaBrowserActivityTest, needed by the list screens.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, AsyncTaskExecutorService.class),
                Robolectric.buildService(AsyncTaskExecutorService.class).create().get().onBind(bind));
    }

    @After
    public void tearDown() {
        // The presets page is ended first, then the browser, then the shared screens and SDK.
        if (host != null) {
            host.pause().stop().destroy();
        }
        if (controller != null) {
            // Only destroy is called, since the test has already paused and stopped the browser.
            controller.destroy();
        }
        MediaBrowserActivityTest.closeApp();
        network.stop();
    }

    @Test
    public void aSongSavedFromNowPlayingPlaysAgainFromItsPresetCard() throws Exception {
        controller = MediaBrowserActivityTest.openMusic(speaker);
        MediaBrowserActivity activity = controller.get();
        // Waits for the Songs tab under MusicTabsFragment to have rows.
        ItemListFragment songs = SdkTestSupport.waitFor(() -> {
            Fragment tabs = activity.getSupportFragmentManager().findFragmentByTag("MusicTabsFragment");
            for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
                if (fragment instanceof SongsFragment && ((ItemListFragment) fragment).getItemCount() > 0) {
                    return (ItemListFragment) fragment;
                }
            }
            return null;
        }, 15000);
        ListView rows = songs.getListView();
        // Taps the only song, at the first position past the header rows, with id 0.
        rows.performItemClick(new View(activity), rows.getHeaderViewsCount(), 0);
        // Audio reaching the speaker shows that playback began; only then is the now playing
        // fragment looked up by tag.
        Fragment nowPlaying = SdkTestSupport.waitFor(() -> speaker.getAudioBytes() > 0
                ? activity.getSupportFragmentManager().findFragmentByTag("NowPlayingFragment") : null, 15000);

        // The confirm dialog's positive button stores the preset.
        nowPlaying.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_to_preset));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The user stops the player and goes to the home screen's presets page.
        PlayerManager.getInstance().stop(ZoneId.ZONE_0);
        // The browser leaves the foreground, as when the user goes home.
        controller.pause().stop();
        // Waits until zone 0 no longer reports local media, so the later tap starts a new playback
        // and does not resume the old one.
        SdkTestSupport.waitFor(() -> PlayerManager.getInstance().getSourceKind(ZoneId.ZONE_0) != MediaSourceType.LOCAL_MEDIA ? true : null, 15000);
        // From here any audio bytes must come from the preset.
        speaker.resetAudioBytes();

        // The card is found by the Songs label.
        host = AppScreens.tapPreset(app.getString(R.string.Songs));

        // A longer limit than the others, 30000 ms, since the presets page must start the whole
        // playback path.
        SdkTestSupport.waitFor(() -> speaker.getAudioBytes() > 0 ? true : null, 30000);
        // The song must be the one saved, not just any sound.
        assertEquals("Tide Pool", PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0).getSongName());
    }
}
