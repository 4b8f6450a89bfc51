/*
 * Signs in through the login form, opens Playlists from the main menu, adds a playlist through
 * GooglePlayMusicManager and taps the screen's Refresh action, then reads back the names the list
 * shows. The same path runs for the account the shadowed JNI has after reset and, in the second
 * test, after setSubscribed(true). setUp resets the shadowed JNI and calls loopbackWifi before
 * each test.
 */
package com.solrovia.playfi.googleplaymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;
import com.solrovia.playfi.stubs.shadows.ShadowGooglePlayMusicJNI;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play Music's subscription check: the stand-in account has no subscription, so the
 * playlists screen's Refresh (the code's subscription check) does not reload the playlists; a
 * subscribed account's Refresh shows a playlist made since.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayMusicUnpaidTest {

    @Before
    public void setUp() {
        ShadowGooglePlayMusicJNI.reset();
        SdkTestSupport.loopbackWifi();
    }

    /** Signs in on the sign-in form, opens Playlists, makes a playlist elsewhere, taps Refresh. */
    private List<String> refreshPlaylistsAfterANewOne() throws Exception {
        GooglePlayLoginFragmentActivity login = Robolectric.buildActivity(GooglePlayLoginFragmentActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.googlePlayUsername)).setText(ShadowGooglePlayMusicJNI.getEmail());
        ((EditText) login.findViewById(R.id.googlePlayPassword)).setText(ShadowGooglePlayMusicJNI.getPassword());
        login.findViewById(R.id.googlePlayLoginButton).performClick();
        GooglePlayMainMenuFragment menu = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return (GooglePlayMainMenuFragment) login.getSupportFragmentManager().findFragmentByTag("GooglePlayMainMenuFragment");
        }, 10000);
        ListView items = menu.getListView();
        // Row 1 of the main menu is Playlists; idling lets the click's startActivity run so its
        // intent can be read.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent playlists = shadowOf(login).getNextStartedActivity();
        GooglePlayPlaylistListFragmentActivity screen =
                Robolectric.buildActivity(GooglePlayPlaylistListFragmentActivity.class, playlists).setup().get();
        // Looks the list up by android.R.id.list on the activity and waits until its adapter has
        // rows.
        ListView list = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            ListView view = screen.findViewById(android.R.id.list);
            return view != null && view.getAdapter() != null && view.getAdapter().getCount() > 0 ? view : null;
        }, 10000);
        // The name is absent before it is made, so a later match can only come from the refresh.
        assertFalse(names(list).contains("Harbor Mix"));

        // Made through the manager and not the screen, so only a reload can bring it into the
        // list.
        GooglePlayMusicManager.getInstance().createPlaylist("Harbor Mix");
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        // With no change to wait for in the unsubscribed case, the test idles 40 times at 50 ms,
        // about two seconds, before reading the list.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return names(list);
    }

    /**
     * Every adapter row is cast to GooglePlayPlaylist, so this assumes the list holds only
     * playlists.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((GooglePlayPlaylist) list.getAdapter().getItem(i)).getPlaylistName());
        }
        return names;
    }

    @Test
    public void theUnpaidAccountsRefreshLoadsNothingNew() throws Exception {
        // Only the two playlists loaded at first remain, in adapter order, with Harbor Mix left
        // out.
        assertEquals(List.of("Quiet Evening", "Road Trip"), refreshPlaylistsAfterANewOne());
    }

    @Test
    public void aSubscribersRefreshShowsTheNewPlaylist() throws Exception {
        // Set before sign-in, so the whole path runs as a subscribed account.
        ShadowGooglePlayMusicJNI.setSubscribed(true);
        assertTrue(refreshPlaylistsAfterANewOne().contains("Harbor Mix"));
    }
}
