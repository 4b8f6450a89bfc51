/*
 * Drives SoundMachineActivity from its sign-in screen against the ShadowPlayFiSoundMachineSDKJNI
 * account and a speaker paired through ServiceScreens. setUp resets the account and clears
 * ErrorDispatcher's error before building the activity. Tests choose the subscription before
 * signing in, and each screen is found by the fragment tag the step expects next. Lists and
 * metadata arrive later, so the waits idle the main looper on each poll; browse and backToTheMenu
 * wrap this for the genre, mix and schedule walk. tearDown signs out and clears the error again,
 * because SoundMachineManager and ErrorDispatcher are reached through getInstance and shared by
 * every test.
 */
package com.solrovia.playfi.soundmachine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;

import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.soundmachine.ErrorDispatcher;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineManager;
import com.solrovia.playfi.soundmachine.ui.c.NowPlayingFragment;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiSoundMachineSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.PlaybackControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** SoundMachine as a user meets it: sign in, reset password, a station played and its song liked, genres, mixes and schedules, and a lapsed subscription. */
@RunWith(RobolectricTestRunner.class)
public class SoundMachineScreensTest {

    private LoopbackSpeaker speaker;
    private ActivityController<SoundMachineActivity> controller;
    private SoundMachineActivity activity;

    @Before
    public void setUp() throws Exception {
        // The reset leaves the subscription off. The last error is cleared because the
        // lapsed-subscription test waits for one to appear and must not find an old one.
        ShadowPlayFiSoundMachineSDKJNI.reset();
        ErrorDispatcher.getInstance().clearError();
        ServiceScreens.device();
        controller = Robolectric.buildActivity(SoundMachineActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.7.6");
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Destroyed before logout, so the activity is gone when the shared session ends.
        controller.pause().stop().destroy();
        // Signed out, as the settings screen does, so the next test starts at the sign-in screen.
        SoundMachineManager.getInstance().logout();
        ErrorDispatcher.getInstance().clearError();
        speaker.stop();
    }

    /**
     * Leaves the subscription as the test set it, so the same steps reach now playing for a
     * subscriber and an error for a lapsed account.
     */
    private void signInAndPickAStation() throws Exception {
        ServiceScreens.signIn(ServiceScreens.shown(activity, "LoginFragment"),
                ShadowPlayFiSoundMachineSDKJNI.getUsername(), ShadowPlayFiSoundMachineSDKJNI.getPassword());
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Stations");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "AbsBrowseFragment"), "Morning Jazz");
    }

    @Test
    public void signInBrowseStationsAndPlayOne() throws Exception {
        ShadowPlayFiSoundMachineSDKJNI.setSubscribed(true);
        signInAndPickAStation();

        ServiceScreens.shown(activity, "NowPlayingFragment");
        // Picking Morning Jazz makes pl-1 the manager's current station id.
        assertEquals("pl-1", SoundMachineManager.getInstance().getStationId());
    }

    @Test
    public void aThumbsUpLikesThePlayingSong() throws Exception {
        ShadowPlayFiSoundMachineSDKJNI.setSubscribed(true);
        signInAndPickAStation();
        NowPlayingFragment nowPlaying = (NowPlayingFragment) ServiceScreens.shown(activity, "NowPlayingFragment");
        // The screen shows the song's title once it has the song's metadata.
        SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // The text is returned only when non-empty, so the wait ends once the title shows, for
            // up to 15 seconds.
            CharSequence title = ((TextView) nowPlaying.getView().findViewById(R.id.trackTitleText)).getText();
            return title.length() > 0 ? title : null;
        }, 15000);

        nowPlaying.getControlView(PlaybackControl.THUMBS_UP).performClick();

        assertTrue(SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // The button's selected state changes later, so it is polled with the looper idled.
            return nowPlaying.getControlView(PlaybackControl.THUMBS_UP).isSelected() ? true : null;
        }, 15000));
    }

    @Test
    public void aLapsedSubscriptionIsRefusedPlayback() throws Exception {
        signInAndPickAStation();

        // getError gives null until an error is dispatched, so it serves directly as the wait's
        // condition.
        SdkTestSupport.waitFor(() -> ErrorDispatcher.getInstance().getError(), 15000);
        assertEquals("VALIDATION_FAILED", ErrorDispatcher.getInstance().getError().getErrors().getErrorCode());
        // No now-playing screen was added under its tag, so playback never reached that screen.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("NowPlayingFragment"));
    }

    @Test
    public void resetPasswordFromTheSignInFormMailsTheAccount() throws Exception {
        Fragment signIn = ServiceScreens.shown(activity, "LoginFragment");
        // The forgot-password link on the sign-in form opens the reset form.
        signIn.getView().findViewById(R.id.forgot_password_textview).performClick();
        View reset = ServiceScreens.shown(activity, "ResetPasswordFragment").getView();
        ((EditText) reset.findViewById(R.id.username_edittext)).setText("cafe@example.com");
        reset.findViewById(R.id.button1).performClick();

        // An alert dialog confirms the request.
        ServiceScreens.shown(activity, "AlertDialogFragment");
        // The mail list is returned only once it is non-empty, and it must hold exactly the one
        // address typed.
        assertEquals(Arrays.asList("cafe@example.com"), SdkTestSupport.waitFor(() ->
                ShadowPlayFiSoundMachineSDKJNI.getPasswordMails().isEmpty() ? null : ShadowPlayFiSoundMachineSDKJNI.getPasswordMails(), 15000));
    }

    /** The rows of the browse screen once it lists the title. */
    private List<String> browse(String title) throws Exception {
        // Looked up once; the same fragment's rows are then polled.
        Fragment list = ServiceScreens.shown(activity, "AbsBrowseFragment");
        try {
            return SdkTestSupport.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                List<String> rows = ServiceScreens.rows(list);
                // the untitled header rows left out
                rows.removeAll(Arrays.asList("null"));
                // Returns the whole cleaned list once the title appears, so callers can check
                // other rows or compare the full list.
                return rows.contains(title) ? rows : null;
            }, 15000);
        } catch (AssertionError e) {
            // On timeout the wait's AssertionError is replaced by one that names the title and the
            // rows listed at that moment.
            throw new AssertionError("no " + title + " in " + ServiceScreens.rows(list));
        }
    }

    private void backToTheMenu() {
        // Flag 0 pops back to the MainMenuFragment entry and keeps it; the idle lets the menu
        // settle before the next shown lookup.
        activity.getSupportFragmentManager().popBackStackImmediate("MainMenuFragment", 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void genresMixesAndSchedulesListTheirContentAndAScheduleIsPlayed() throws Exception {
        ShadowPlayFiSoundMachineSDKJNI.setSubscribed(true);
        ServiceScreens.signIn(ServiceScreens.shown(activity, "LoginFragment"),
                ShadowPlayFiSoundMachineSDKJNI.getUsername(), ShadowPlayFiSoundMachineSDKJNI.getPassword());
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Genres");
        // Waiting on Jazz shows that the genres have loaded; Acoustic must be in the same list.
        assertTrue(browse("Jazz").contains("Acoustic"));
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "AbsBrowseFragment"), "Acoustic");
        // The Acoustic genre lists exactly one station.
        assertEquals(Arrays.asList("Acoustic Afternoon"), browse("Acoustic Afternoon"));

        backToTheMenu();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Mixes");
        browse("Cafe Blend");

        backToTheMenu();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Schedules");
        browse("Weekday Schedule");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "AbsBrowseFragment"), "Weekday Schedule");
        ServiceScreens.shown(activity, "NowPlayingFragment");
        // A schedule played from its row becomes the current station id too, here sc-1.
        assertEquals("sc-1", SoundMachineManager.getInstance().getStationId());
    }
}
