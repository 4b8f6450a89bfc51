package com.solrovia.playfi.mediabrowser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.localmedia.LocalMusicTest;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/**
 * The Music tile's tabs, opened from the home: a song of the Songs tab plays on the speaker and
 * now playing's queue lists the tab's songs; an entry of the Artists, Genres and Folders tabs
 * opens its songs and one of them plays; an episode of the Podcasts tab plays.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTabsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInNetwork network;
    private StandInSpeaker porch;
    private ActivityController<MediaBrowserActivity> controller;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandInMediaStore store = StandInMediaStore.install();
        File music = new File(app.getFilesDir(), "Music");
        File podcasts = new File(app.getFilesDir(), "Podcasts");
        music.mkdirs();
        podcasts.mkdirs();
        store.addSong("Tide Pool", "Ada Lark", "Shorelines", "Folk", 1, LocalMusicTest.wav(new File(music, "tide.wav")));
        store.addSong("Salt Road", "Ada Lark", "Shorelines", "Folk", 2, LocalMusicTest.wav(new File(music, "salt.wav")));
        store.addSong("Neon Rain", "Bo Pike", "City Lights", "Electronic", 1, LocalMusicTest.wav(new File(music, "neon.wav")));
        store.addPodcast("Episode 12", "The Makers", "Makers Weekly", LocalMusicTest.wav(new File(podcasts, "ep12.wav")));
        network = new StandInNetwork();
        porch = network.addSpeaker("C0D1E2F33601", "Porch", "127.0.36.1");
        network.start();
        // The list screens bind the app's task service.
        Intent bind = new Intent(app, AsyncTaskExecutorService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, AsyncTaskExecutorService.class),
                Robolectric.buildService(AsyncTaskExecutorService.class).create().get().onBind(bind));
        controller = MediaBrowserActivityTest.openMusic(porch);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        MediaBrowserActivityTest.closeApp();
        network.stop();
    }

    @Test
    public void eachTabOpensAnEntrysSongsAndOneOfThemPlays() throws Exception {
        // The Songs tab plays the tapped song; now playing's queue holds the tab's songs.
        play(tab(R.string.Songs), "Tide Pool");
        controller.get().getSupportFragmentManager().findFragmentByTag("NowPlayingFragment").onOptionsItemSelected(new RoboMenuItem(R.id.action_queue));
        ItemListFragment queue = (ItemListFragment) ServiceScreens.shown(controller.get(), "NowPlayingQueueFragment");
        assertEquals(Arrays.asList("Neon Rain", "Salt Road", "Tide Pool"), ServiceScreens.titles(queue));
        // An artist with one album opens that album's songs.
        openAndPlay(R.string.Artists, "Ada Lark", "Salt Road");
        openAndPlay(R.string.Genres, "Electronic", "Neon Rain");
        openAndPlay(R.string.Folders, "Music", "Tide Pool");
        // The Podcasts tab lists the episodes themselves.
        backToTabs();
        play(tab(R.string.Podcasts), "Episode 12");
    }

    @Test
    public void grantingStorageOnThePlaylistsTabKeepsTheMusicScreen() throws Exception {
        // Storage was turned off in the phone's settings; the Playlists tab asks for it and the
        // user grants it.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        select(R.string.Playlists);
        String why = app.getString(R.string.Runtime_Permission_Local_Media_Requirement);
        Dialog rationale = SdkTestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d.findViewById(android.R.id.message) != null
                && why.contentEquals(((TextView) d.findViewById(android.R.id.message)).getText())).findFirst().orElse(null), 15000);
        rationale.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.get().isFinishing());
    }

    /** Back to the tabs, as the user goes; taps the tab's entry, then the song in the list it opened. */
    private void openAndPlay(int tab, String entry, String song) throws Exception {
        backToTabs();
        ServiceScreens.click(tab(tab), entry);
        Fragment songs = ServiceScreens.top(controller.get(), controller.get().getSupportFragmentManager().findFragmentByTag("MusicTabsFragment"));
        play((ItemListFragment) songs, song);
    }

    private void backToTabs() {
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        for (int i = 0; i < 10 && fragments.getBackStackEntryCount() > 1; i++) {
            controller.get().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the song; the speaker receives its stream and now playing shows it. */
    private void play(ItemListFragment list, String song) throws Exception {
        porch.resetAudioBytes();
        ServiceScreens.click(list, song);
        SdkTestSupport.waitFor(() -> {
            SongMetadata playing = PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0);
            Fragment nowPlaying = controller.get().getSupportFragmentManager().findFragmentByTag("NowPlayingFragment");
            return porch.getAudioBytes() > 0 && playing != null && song.equals(playing.getSongName())
                    && nowPlaying != null && nowPlaying.isResumed() ? true : null;
        }, 15000);
    }

    /** Selects the tab with the name, as a tap on it does; its list once it has rows. */
    private ItemListFragment tab(int name) throws Exception {
        Fragment tabs = select(name);
        return SdkTestSupport.waitFor(() -> {
            Fragment page = tabs.getChildFragmentManager().getFragments().stream()
                    .filter(f -> f.getView() != null && f.getView().getParent() != null && f.isMenuVisible()).findFirst().orElse(null);
            return page instanceof ItemListFragment && ((ItemListFragment) page).getItemCount() > 0 ? (ItemListFragment) page : null;
        }, 15000);
    }

    /** Selects the tab with the name, as a tap on it does; the tabs' screen. */
    private Fragment select(int name) throws Exception {
        Fragment tabs = ServiceScreens.shown(controller.get(), "MusicTabsFragment");
        ViewPager pager = AppScreens.findView(tabs.getView(), ViewPager.class);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (app.getString(name).equalsIgnoreCase(String.valueOf(pager.getAdapter().getPageTitle(i)))) {
                pager.setCurrentItem(i);
            }
        }
        return tabs;
    }
}
