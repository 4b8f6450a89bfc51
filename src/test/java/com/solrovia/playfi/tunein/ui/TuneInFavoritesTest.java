/*
 * Checks TuneInActivity under Robolectric adding a station to the favourites and then playing it
 * from the favourites list on a partner speaker. setUp resets ShadowPlayFiTuneInSDKJNI, grants the
 * phone-state and location permissions, and creates a StandInNetwork holding one partner speaker.
 * The test opens the activity for that DeviceGroup and favours "Loopback Jazz 24" through its
 * row's PopupMenu. It then waits for the confirming toast, goes back to the root list, opens
 * "favorites" and plays the station there. It ends by checking that the speaker received audio
 * bytes.
 */
package com.solrovia.playfi.tunein.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.TuneInPlaylistServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiTuneInSDKJNI;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.tunein.ui.nowplaying.TuneInStationControls;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.adapter.GenericListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * A station is added to the favourites from its row menu in a browse list; the main menu's
 * "favorites" entry then lists it, and tapping it there plays it on the partner speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class TuneInFavoritesTest {

    private StandInNetwork network;
    private DeviceGroup partner;
    private ActivityController<TuneInActivity> controller;

    @Before
    public void setUp() throws Exception {
        ShadowPlayFiTuneInSDKJNI.reset();
        // Granted on the Robolectric application ahead of openFor, so the activity finds these
        // permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        network = new StandInNetwork();
        partner = ServiceScreens.partnerSpeaker(network, "A0B1C2D33301", "127.0.33.1");
    }

    @After
    public void tearDown() {
        // controller is only assigned inside the test, so if the test fails before openFor,
        // tearDown still stops the SDK, the network and the servers.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        SdkTestSupport.stopSdk();
        network.stop();
        TuneInPlaylistServer.stop();
        AudioStreamServer.stop();
    }

    @Test
    public void aFavouredStationIsListedUnderFavoritesAndPlaysFromThere() throws Exception {
        controller = ServiceScreens.openFor(TuneInActivity.class, partner);
        // top is given the fragment that was on top before, null at first. Each later call passes
        // the list it replaces.
        ItemListFragment root = (ItemListFragment) ServiceScreens.top(controller.get(), null);
        ServiceScreens.click(root, "Music");
        ItemListFragment music = (ItemListFragment) ServiceScreens.top(controller.get(), root);

        // the station row's menu: Favorite
        int position = ServiceScreens.titles(music).indexOf("Loopback Jazz 24");
        ListView listView = music.getListView();
        // Adapter positions include header views, so their count is added. With one header, title
        // index 0 is adapter position 1.
        View row = listView.getAdapter().getView(position + listView.getHeaderViewsCount(), null, listView);
        row.findViewById(R.id.context_menu).performClick();
        // contextMenu is a private GenericListAdapter field, read by reflection because the opened
        // popup is not reachable from the row.
        Field shown = GenericListAdapter.class.getDeclaredField("contextMenu");
        shown.setAccessible(true);
        // This list's adapter is cast to HeaderViewListAdapter and unwrapped, since the field sits
        // on the GenericListAdapter inside it.
        PopupMenu menu = (PopupMenu) shown.get(((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter());
        menu.getMenu().performIdentifierAction(R.id.favorite, 0);
        // The expected text formats the localized R.string.Tidal_String_Added_To_Favorite with the
        // station's name.
        String added = String.format(controller.get().getString(R.string.Tidal_String_Added_To_Favorite), "Loopback Jazz 24");
        // Polls for up to 15000 ms until the latest toast equals that text. Null keeps waiting,
        // and true ends the wait.
        assertTrue(SdkTestSupport.waitFor(() -> added.equals(ShadowToast.getTextOfLatestToast()) ? true : null, 15000));

        // Pops one back-stack entry, leaving the root list on top. Because of that, the next top
        // call is told that music was on top before.
        controller.get().getSupportFragmentManager().popBackStack();
        root = (ItemListFragment) ServiceScreens.top(controller.get(), music);
        ServiceScreens.click(root, "favorites");
        ItemListFragment favorites = (ItemListFragment) ServiceScreens.top(controller.get(), root);
        assertTrue(ServiceScreens.titles(favorites).contains("Loopback Jazz 24"));
        ServiceScreens.click(favorites, "Loopback Jazz 24");

        // Playback is checked three ways: the station's now-playing controls on top, zone 0's
        // source kind, and audio bytes that actually reach the partner speaker.
        assertTrue(ServiceScreens.onTop(controller.get(), TuneInStationControls.class) != null);
        assertEquals(MediaSourceType.TUNEIN_STATION, PlayerManager.getInstance().getSourceKind(ZoneId.ZONE_0));
        assertTrue(SdkTestSupport.waitFor(() -> network.speaker("A0B1C2D33301").getAudioBytes() > 0 ? true : null, 15000));
    }
}
