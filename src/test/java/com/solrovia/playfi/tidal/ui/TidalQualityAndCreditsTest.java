/*
 * Drives TidalActivity under Robolectric through two flows for a HiFi subscriber: picking a Wi-Fi
 * stream quality in settings, and opening a track's credits from its row menu. setUp resets
 * ShadowPlayFiTidalSDKJNI, starts TidalAuthServer, builds the activity and pairs a
 * LoopbackSpeaker. It then sets the "hifi" subscription and signs in through LaunchFragment and
 * the web-view consent, so both tests start from the main menu. tearDown destroys the activity,
 * logs TidalManager out and stops the speaker. TidalAuthServer is stopped once, after the whole
 * class.
 */
package com.solrovia.playfi.tidal.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.HeaderViewListAdapter;

import androidx.appcompat.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.tidal.AudioQuality;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.stubs.services.TidalAuthServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiTidalSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.adapter.GenericListAdapter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** A TIDAL HiFi subscriber picks a stream quality in settings, and reads a track's credits from its menu. */
@RunWith(RobolectricTestRunner.class)
public class TidalQualityAndCreditsTest {

    private LoopbackSpeaker speaker;
    private ActivityController<TidalActivity> controller;
    private TidalActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before anything else, so settings made by an earlier test, such as its
        // subscription, start over here.
        ShadowPlayFiTidalSDKJNI.reset();
        TidalAuthServer.start();
        ServiceScreens.device();
        controller = Robolectric.buildActivity(TidalActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.30.4");
        activity = controller.get();
        // Set after the activity is built but before the sign-in clicks below, so the session that
        // sign-in opens carries the hifi tier.
        ShadowPlayFiTidalSDKJNI.setSubscription("hifi");
        ServiceScreens.shown(activity, "LaunchFragment").getView().findViewById(R.id.next_button).performClick();
        ServiceScreens.consentInWebView(ServiceScreens.shown(activity, "WebViewLoginFragment"));
    }

    @After
    public void tearDown() throws Exception {
        // Paused, stopped and destroyed in the lifecycle's own order before the shared
        // TidalManager is signed out.
        controller.pause().stop().destroy();
        TidalManager.getInstance().logout();
        speaker.stop();
    }

    @AfterClass
    public static void stopPage() {
        // Static and run once per class, because the same server is shared by both tests and is
        // started again by each setUp.
        TidalAuthServer.stop();
    }

    @Test
    public void theQualityPickedInTheDialogIsSaved() throws Exception {
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Settings");
        // The settings row is matched by the localized text of R.string.Tidal_Logout_wifi_stream,
        // so the test follows any change to that string.
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "SettingsFragment"), activity.getString(R.string.Tidal_Logout_wifi_stream));
        Fragment dialog = ServiceScreens.shown(activity, "SettingsStreamQualityDialogFragment");
        // Only the first three rows are compared, in order: Normal, High, HiFi. Any rows after
        // them are ignored.
        assertEquals(Arrays.asList(activity.getString(R.string.Tidal_Wifi_Streaming_Quality_Normal),
                activity.getString(R.string.Tidal_Wifi_Streaming_Quality_High),
                activity.getString(R.string.Tidal_Wifi_Streaming_Quality_HiFi)), ServiceScreens.rows(dialog).subList(0, 3));

        ServiceScreens.tapRow(dialog, activity.getString(R.string.Tidal_Wifi_Streaming_Quality_High));

        // The pick is checked on the TidalManager singleton rather than in the dialog, so the test
        // proves the choice was stored and not just shown.
        assertEquals(AudioQuality.HIGH, TidalManager.getInstance().getStreamQuality());
    }

    @Test
    public void aTracksInfoListsItsCreditsByRole() throws Exception {
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Genres");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "GenresMainFragment"), "Pop");
        Fragment genre = ServiceScreens.shown(activity, "GenresMainFragment");
        // waitFor polls the lambda until it yields a non-null value, for up to 15000 ms. Each pass
        // idles the main looper so that posted loads land. Null means keep waiting; the ListView
        // is returned once "Slack Tide" is among the genre's rows.
        ListView list = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ServiceScreens.rows(genre).contains("Slack Tide") ? (ListView) genre.getView().findViewById(android.R.id.list) : null;
        }, 15000);
        // The index among the titled rows is passed to the adapter unchanged as its position.
        int row = ServiceScreens.rows(genre).indexOf("Slack Tide");
        // getView with a null convertView builds a fresh row, and clicking its context_menu button
        // makes the adapter open and keep its PopupMenu.
        list.getAdapter().getView(row, null, list).findViewById(R.id.context_menu).performClick();
        // the row's menu as the adapter opened it; its Track info item tapped
        Field opened = GenericListAdapter.class.getDeclaredField("contextMenu");
        opened.setAccessible(true);
        // The field lives on the GenericListAdapter itself, so a HeaderViewListAdapter wrapper is
        // unwrapped first. A list without headers hands back its adapter as is.
        Object adapter = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        ((PopupMenu) opened.get(adapter)).getMenu().performIdentifierAction(R.id.showTrackInfo, 0);

        // The info screen is found by the tag "showTrackInfo", the same name as the menu item's
        // id.
        Fragment info = ServiceScreens.shown(activity, "showTrackInfo");
        // The credits load after the screen opens, so the rows are polled until "Composer" shows
        // among them.
        List<String> roles = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ServiceScreens.rows(info).contains("Composer") ? ServiceScreens.rows(info) : null;
        }, 15000);
        // The first two rows are compared as sets, so Composer and Producer may come in either
        // order.
        assertEquals(new HashSet<>(Arrays.asList("Composer", "Producer")), new HashSet<>(roles.subList(0, 2)));
    }
}
