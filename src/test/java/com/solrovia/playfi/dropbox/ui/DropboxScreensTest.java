package com.solrovia.playfi.dropbox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.dropbox.DropboxAuthActivity;
import com.solrovia.playfi.sdk.dropbox.DropboxManager;
import com.solrovia.playfi.sdk.dropbox.Metadata;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiDropboxSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.BaseListFragment2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Dropbox as a user reaches it: the activity opens to its sign-in, which sends the user to the
 * Dropbox authorization page; its callback signs in and leads through the folder set-up to the
 * home list; a folder opens one level down and a track plays on the stand-in speaker. A chosen
 * music folder opens as the home list, and a list marks the track that plays.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxScreensTest {

    private LoopbackSpeaker speaker;
    private ActivityController<DropboxActivity> controller;

    @Before
    public void setUp() throws Exception {
        ShadowPlayFiDropboxSDKJNI.reset();
        speaker = LoopbackSpeaker.start("127.0.8.5");
        speaker.pair(ZoneId.ZONE_0);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // the next test starts signed out, as after a restart
        DropboxManager.getInstance().logout();
        speaker.stop();
        AudioStreamServer.stop();
    }

    private Fragment shown(Class<?> type) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.isVisible()) {
                    return fragment;
                }
            }
            return null;
        }, 10000);
    }

    private static void click(BaseListFragment2 list, Metadata folder, String path) {
        for (int i = 0; i < folder.getContentsAsArray().length; i++) {
            if (folder.getContentsAsArray()[i].getPath().equals(path)) {
                // the list hands position - 1 on as the row of the folder's contents
                list.getListView().performItemClick(null, i + 1, i);
                return;
            }
        }
        throw new AssertionError("no " + path);
    }

    /** The row of this title once the list shows it; null until then. */
    private static View row(BaseListFragment2 list, String title) {
        for (int i = 0; i < list.getListView().getChildCount(); i++) {
            View row = list.getListView().getChildAt(i);
            TextView text = row.findViewById(android.R.id.text1);
            if (text != null && title.contentEquals(text.getText())) {
                return row;
            }
        }
        return null;
    }

    /** Taps the track, goes back from Now Playing and waits until the next track's row shows it playing. */
    private void playAndWatchTheNextTrack(BaseListFragment2 list, String folder) throws Exception {
        SdkTestSupport.waitFor(() -> row(list, "Evening Walk.mp3"), 15000);
        click(list, DropboxManager.getInstance().getMetadata(folder), "/Music/Evening Walk.mp3");
        shown(NowPlayingFragment.class);
        controller.get().onBackPressed();
        // the list shows the playing track, and follows when the next one starts while it is shown
        SdkTestSupport.waitFor(() -> row(list, "Evening Walk.mp3") != null
                && row(list, "Evening Walk.mp3").findViewById(R.id.playback_indicator).getVisibility() == View.VISIBLE ? true : null, 15000);
        SdkTestSupport.waitFor(() -> "Harbour Lights.mp3".equals(PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0).getSongName()) ? true : null, 15000);
        SdkTestSupport.waitFor(() -> row(list, "Harbour Lights.mp3").findViewById(R.id.playback_indicator).getVisibility() == View.VISIBLE ? true : null, 5000);
        assertEquals(View.GONE, row(list, "Evening Walk.mp3").findViewById(R.id.playback_indicator).getVisibility());
    }

    @Test
    public void theChosenMusicFolderShowsTheTrackThatPlays() throws Exception {
        controller = Robolectric.buildActivity(DropboxActivity.class).setup();
        shown(DropboxLoginFragment.class);
        Intent authorization = shadowOf(controller.get()).getNextStartedActivity();
        DropboxAuthActivity page = Robolectric.buildActivity(DropboxAuthActivity.class, authorization).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ShadowPlayFiDropboxSDKJNI.getCallbackUrl());

        // the user picks /Music as the music folder, which opens it
        Fragment setup = shown(DropboxSetupFragment.class);
        setup.getView().findViewById(R.id.select_music_folder_button).performClick();
        BaseListFragment2 folders = (BaseListFragment2) shown(DropboxSelectMusicFolderFragment.class);
        View music = SdkTestSupport.waitFor(() -> row(folders, "Music"), 15000);
        music.findViewById(R.id.togglebutton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        playAndWatchTheNextTrack((BaseListFragment2) shown(DropboxBrowseFragment.class), "/Music");

        // the next launch opens the music folder as the home list
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(DropboxActivity.class).setup();
        playAndWatchTheNextTrack((BaseListFragment2) shown(DropboxMainMenuFragment.class), "/Music");
    }

    @Test
    public void signInChooseTheRootBrowseAFolderAndPlayATrack() throws Exception {
        controller = Robolectric.buildActivity(DropboxActivity.class).setup();
        shown(DropboxLoginFragment.class);
        Intent authorization = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DropboxAuthActivity.class.getName(), authorization.getComponent().getClassName());

        // the authorization page redirects to the app's callback once the user allows access
        DropboxAuthActivity page = Robolectric.buildActivity(DropboxAuthActivity.class, authorization).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ShadowPlayFiDropboxSDKJNI.getCallbackUrl()));
        assertTrue(page.isFinishing());

        Fragment setup = shown(DropboxSetupFragment.class);
        setup.getView().findViewById(R.id.use_root_directory_button).performClick();
        BaseListFragment2 home = (BaseListFragment2) shown(DropboxMainMenuFragment.class);
        SdkTestSupport.waitFor(() -> { shadowOf(Looper.getMainLooper()).idle(); return home.getListView().getCount() > 0 ? true : null; }, 15000);
        click(home, DropboxManager.getInstance().getMetadata(""), "/Music");

        BaseListFragment2 music = (BaseListFragment2) shown(DropboxBrowseFragment.class);
        SdkTestSupport.waitFor(() -> { shadowOf(Looper.getMainLooper()).idle(); return music.getListView().getCount() > 0 ? true : null; }, 15000);
        click(music, DropboxManager.getInstance().getMetadata("/Music"), "/Music/Evening Walk.mp3");

        shown(NowPlayingFragment.class);
        // the zone paired with the stand-in speaker plays the track from the app's file server
        PlayerManager player = PlayerManager.getInstance();
        assertEquals(MediaSourceType.DROPBOX_MEDIA, player.getSourceKind(ZoneId.ZONE_0));
        assertEquals("Evening Walk.mp3", player.getPlayableSong(ZoneId.ZONE_0).getSongName());
        // the now-playing texts: Dropbox names no artist or album, so each shows its own label
        TextView artist = controller.get().findViewById(R.id.track_artist);
        SdkTestSupport.waitFor(() -> { shadowOf(Looper.getMainLooper()).idle(); return artist.length() > 0 ? true : null; }, 15000);
        assertEquals("artist", artist.getText().toString());
        assertEquals("album", player.getPlayableSong(ZoneId.ZONE_0).getAlbumName());

        // the stand-in's tracks last two seconds: when the first ends, the folder's next one plays
        SdkTestSupport.waitFor(() -> AudioStreamServer.getRequests().size() > 1 ? true : null, 15000);
        assertEquals(Arrays.asList("/dropbox/Music/Evening Walk.mp3", "/dropbox/Music/Harbour Lights.mp3"),
                AudioStreamServer.getRequests().subList(0, 2));
        assertEquals("Harbour Lights.mp3", player.getPlayableSong(ZoneId.ZONE_0).getSongName());
    }
}
