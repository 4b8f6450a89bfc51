/*
 * Saves the playing Qobuz playlist as a preset from the now-playing options menu. It then switches
 * playback to a second playlist and taps the preset's card, checking that the first playlist plays
 * again. Each step goes through the real fragments, found by tag, with waitFor polling up to 15
 * seconds for asynchronous SDK and UI work. Playback is judged two ways: the current track's
 * playlist and title, and the SDK shadow's report list, where only reports added after the preset
 * tap count. setUp resets the shared service and shadow state, and tearDown signs out.
 */
package com.solrovia.playfi.qobuz.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiQobuzSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A playing Qobuz playlist saved as a preset from now playing; a tap on its card plays it again. */
@RunWith(RobolectricTestRunner.class)
public class QobuzPresetTest {

    private LoopbackSpeaker speaker;
    private ActivityController<QobuzActivity> controller;
    /**
     * The activity showing the preset cards, built by AppScreens.tapPreset; it stays null until
     * the test reaches that tap.
     */
    private ActivityController<AppCompatActivity> host;
    private QobuzActivity activity;

    @Before
    public void setUp() throws Exception {
        // Static shadow state is reset per test, so reports and account state from earlier tests
        // do not leak in.
        ShadowPlayFiQobuzSDKJNI.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ServiceScreens.device();
        // Built signed out, so its first screen is the LoginFragment the test looks up.
        controller = Robolectric.buildActivity(QobuzActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.50.2");
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // A test that fails before the preset tap leaves host null, and destroying it then would
        // throw.
        if (host != null) {
            host.pause().stop().destroy();
        }
        controller.pause().stop().destroy();
        // Signed out, as the settings screen does, so the next test starts at the sign-in screen.
        QobuzService.getInstance().logout();
        speaker.stop();
    }

    @Test
    public void aSavedPlaylistPresetPlaysAgainFromItsCard() throws Exception {
        ServiceScreens.signIn(ServiceScreens.shown(activity, "LoginFragment"),
                ShadowPlayFiQobuzSDKJNI.getUsername(), ShadowPlayFiQobuzSDKJNI.getPassword());
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "QobuzMainMenuFragment"), "Playlist");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "UserPlaylistsFragment"), "City After Dark");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "PlaylistContentsFragment"), "Night Lines");
        Fragment nowPlaying = ServiceScreens.shown(activity, "QobuzNowPlayingFragment");

        // The main looper is idled inside each poll so the options menu reflects the now-playing
        // screen's latest updates; a null item keeps waitFor polling until the save item exists.
        MenuItem save = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(activity).getOptionsMenu().findItem(R.id.action_save_to_preset);
        }, 15000);
        // Called on the fragment directly, as the activity would for a menu tap; it opens a
        // confirmation dialog whose positive button saves the preset.
        nowPlaying.onOptionsItemSelected(save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Then the user plays another playlist, from a track that the first one, playing on, never reaches.
        activity.onBackPressed();
        activity.onBackPressed();
        // Waits until the contents fragment is really removed, so the lookups below do not find
        // the one being torn down.
        SdkTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PlaylistContentsFragment") == null ? true : null, 15000);
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "UserPlaylistsFragment"), "My Favourites Mix");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "PlaylistContentsFragment"), "Last Tram Home");
        // Confirms the switch took effect before the preset tap; without it the final check could
        // pass on the first playlist still playing.
        SdkTestSupport.waitFor(() -> playing().startsWith("My Favourites Mix/") ? true : null, 15000);
        // Report count before the tap. The final check only reads entries from this index on, so
        // the first playlist's earlier start reports cannot satisfy it.
        int reports = ShadowPlayFiQobuzSDKJNI.getReports().size();
        host = AppScreens.tapPreset("City After Dark");

        // The preset's playlist plays again, from its first track.
        assertTrue(SdkTestSupport.waitFor(() -> playing().equals("City After Dark/Last Tram Home")
                && ShadowPlayFiQobuzSDKJNI.getReports().subList(reports, ShadowPlayFiQobuzSDKJNI.getReports().size()).contains("start:1004") ? true : null, 15000));
    }

    /** The playing track as "playlist/title", or "" for none. */
    private static String playing() {
        // Null when nothing is playing.
        Track track = QobuzService.getInstance().getCurrentTrack();
        // Mapped to an empty string so callers can use startsWith and equals on the result without
        // a null check.
        return track == null ? "" : track.getContainerName() + "/" + track.getTitle();
    }

}
