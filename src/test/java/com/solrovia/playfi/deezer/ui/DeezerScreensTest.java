/*
 * Exercises Deezer sign-in, album browsing, favourite removal, sign-out and the free-account
 * upgrade path against the local Deezer server and a loopback speaker at 127.0.7.1. setUp builds
 * DeezerActivity before pairing the speaker, and most tests sign in themselves. The tests that set
 * user status 2 go straight from sign-in to MainMenuFragment, while
 * aFreeAccountGetsTheTimeLimitScreen keeps the default status and meets TimeLimitWarningFragment.
 * Screens are reached by waiting for a fragment tag and tapping rows by their text.
 */
package com.solrovia.playfi.deezer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.philips.playfi.R;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.stubs.services.DeezerServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiDeezerSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Deezer as a user meets it: sign in, a favourite album opened and removed from the favourites, sign out in settings, and the free account's time limit. */
@RunWith(RobolectricTestRunner.class)
public class DeezerScreensTest {

    private LoopbackSpeaker speaker;
    private ActivityController<DeezerActivity> controller;
    private DeezerActivity activity;

    @Before
    public void setUp() throws Exception {
        // Reset before the server and the activity start, so JNI state from an earlier test cannot
        // carry over.
        ShadowPlayFiDeezerSDKJNI.reset();
        DeezerServer.start();
        ServiceScreens.device();
        // Built before any sign-in, so each test starts from whatever screen the activity opens
        // with.
        controller = Robolectric.buildActivity(DeezerActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.7.1");
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // Signed out, as the settings screen does, so the next test starts at the sign-in screen.
        com.solrovia.playfi.sdk.deezer.DeezerFacade.getInstance().logout(new android.app.Activity());
        speaker.stop();
        DeezerServer.stop();
    }

    /**
     * Waits for LoginFragment and then enters the credentials that the local server is sent.
     */
    private void signIn() throws Exception {
        ServiceScreens.signIn(ServiceScreens.shown(activity, "LoginFragment"), "listener@example.com", "standin-password");
    }

    @Test
    public void signInAndBrowseMyAlbums() throws Exception {
        // Set before sign-in, so the account read at sign-in leads directly to MainMenuFragment
        // with no time-limit screen in between.
        DeezerServer.setUserStatus(2);
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "My albums");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "FavoriteAlbumsFragment"), "Early Light");

        androidx.fragment.app.Fragment album = ServiceScreens.shown(activity, "AlbumContentsFragment");
        // Idles the main looper on each try so loaded rows are bound, and returns the rows once
        // both titles appear.
        assertNotNull(com.solrovia.playfi.stubs.speaker.SdkTestSupport.waitFor(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            List<String> tracks = ServiceScreens.rows(album);
            return tracks.contains("Sunrise Walk") && tracks.contains("Late Tram") ? tracks : null;
        }, 20000));
    }

    @Test
    public void removingAFavouriteAlbumFromItsScreenTakesItOutOfTheFavourites() throws Exception {
        DeezerServer.setUserStatus(2);
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "My albums");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "FavoriteAlbumsFragment"), "Early Light");
        androidx.fragment.app.Fragment album = ServiceScreens.shown(activity, "AlbumContentsFragment");
        // The item reads "Remove from favorites" once the album's favourite state is known.
        MenuItem item = SdkTestSupport.waitFor(() -> {
            MenuItem found = shadowOf(activity).getOptionsMenu().findItem(R.id.addToFavorite);
            return found.getTitle().toString().equals(activity.getString(R.string.Remove_From_Favorites)) ? found : null;
        }, 15000);
        // Hands the found item straight to the album fragment's handler, which answers with a
        // confirmation dialog tagged AlertDialogFragment.
        album.onOptionsItemSelected(item);

        AlertDialog dialog = (AlertDialog) ((DialogFragment) ServiceScreens.shown(activity, "AlertDialogFragment")).getDialog();
        // Once the removal is confirmed, success is measured on the server: its favourite albums
        // must become empty.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(SdkTestSupport.waitFor(() -> DeezerServer.getFavorites("albums").isEmpty() ? true : null, 15000));
    }

    @Test
    public void signOutInSettingsShowsTheSignInScreenAgain() throws Exception {
        DeezerServer.setUserStatus(2);
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Settings");
        // Sign-out also asks for confirmation, through the same dialog tag.
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "SettingsFragment"), "Sign out");

        AlertDialog dialog = (AlertDialog) ((DialogFragment) ServiceScreens.shown(activity, "AlertDialogFragment")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Passes only once the sign-in screen is resumed again after the confirmation.
        ServiceScreens.shown(activity, "LoginFragment");
    }

    @Test
    public void storedCredentialsThatDeezerRefusesShowTheFailure() throws Exception {
        // The activity from setUp is torn down first, so the credentials are stored before a fresh
        // DeezerActivity starts and reads them.
        controller.pause().stop().destroy();
        // An earlier sign-in left its credentials on the phone; the account's password has changed
        // since, so the stand-in refuses them.
        SecureSharedPreferences preferences = SecureSharedPreferences.getInstance(activity);
        // The keys under which the stored username and password are put, read when the new
        // activity starts.
        preferences.putString("com.solrovia.playfi.sdk.deezer.username", "listener@example.com");
        preferences.putString("com.solrovia.playfi.sdk.deezer.password", "old-password");
        controller = Robolectric.buildActivity(DeezerActivity.class).setup();
        activity = controller.get();

        // The toast shows the enum constant's name, so the expected text is built with name().
        assertEquals(DeezerError.PLAYFI_DEEZER_INVALID_CREDENTIAL.name(), SdkTestSupport.waitFor(ShadowToast::getTextOfLatestToast, 15000));
        // the sign-in screen then waits for the user instead of trying the refused ones again
        SdkTestSupport.idleUntil(() -> false, 2000);
        // A count of one after the two-second idle shows that no second attempt raised another
        // toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aFreeAccountGetsTheTimeLimitScreen() throws Exception {
        signIn();

        // With the default user status the account is free, so the time-limit screen follows
        // sign-in; tapping upgrade must open a page, which openedPage then reports.
        ServiceScreens.shown(activity, "TimeLimitWarningFragment").getView().findViewById(R.id.generic_upgrade_button).performClick();

        assertNotNull(ServiceScreens.openedPage());
    }
}
