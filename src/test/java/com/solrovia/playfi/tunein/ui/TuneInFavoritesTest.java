package com.solrovia.playfi.tunein.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.philips.playfi.R;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        network = new StandInNetwork();
        network.addSpeaker("A0B1C2D33301", "Partner", "127.0.33.1").setBrand("Onkyo");
        network.start();
        SdkTestSupport.startSdk();
        partner = SdkTestSupport.pair(ZoneId.ZONE_0, "Partner");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        SdkTestSupport.stopSdk();
        network.stop();
        TuneInPlaylistServer.stop();
        AudioStreamServer.stop();
    }

    private Fragment top(Fragment after) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            FragmentManager fm = controller.get().getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            Fragment top = count == 0 ? null : fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
            return top == after || (top != null && top.getView() == null) ? null : top;
        }, 10000);
    }

    private static List<String> titles(ItemListFragment list) throws Exception {
        SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return list.getItemCount() > 0 ? true : null;
        }, 10000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getItemCount(); i++) {
            titles.add(String.valueOf(list.getItem2(i).getTitle()));
        }
        return titles;
    }

    private static void click(ItemListFragment list, String title) throws Exception {
        int position = titles(list).indexOf(title);
        ListView view = list.getListView();
        view.performItemClick(null, position + view.getHeaderViewsCount(), position);
    }

    @Test
    public void aFavouredStationIsListedUnderFavoritesAndPlaysFromThere() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), TuneInActivity.class);
        launch.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device", partner);
        controller = Robolectric.buildActivity(TuneInActivity.class, launch).setup();
        ItemListFragment root = (ItemListFragment) top(null);
        click(root, "Music");
        ItemListFragment music = (ItemListFragment) top(root);

        // the station row's menu: Favorite
        int position = titles(music).indexOf("Loopback Jazz 24");
        ListView listView = music.getListView();
        View row = listView.getAdapter().getView(position + listView.getHeaderViewsCount(), null, listView);
        row.findViewById(R.id.context_menu).performClick();
        Field shown = GenericListAdapter.class.getDeclaredField("contextMenu");
        shown.setAccessible(true);
        PopupMenu menu = (PopupMenu) shown.get(((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter());
        menu.getMenu().performIdentifierAction(R.id.favorite, 0);
        String added = String.format(controller.get().getString(R.string.Tidal_String_Added_To_Favorite), "Loopback Jazz 24");
        assertTrue(SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return added.equals(ShadowToast.getTextOfLatestToast()) ? true : null;
        }, 10000));

        controller.get().getSupportFragmentManager().popBackStack();
        root = (ItemListFragment) top(music);
        click(root, "favorites");
        ItemListFragment favorites = (ItemListFragment) top(root);
        assertTrue(titles(favorites).contains("Loopback Jazz 24"));
        click(favorites, "Loopback Jazz 24");

        assertTrue(SdkTestSupport.waitFor(() -> top(null) instanceof TuneInStationControls ? true : null, 10000));
        assertEquals(MediaSourceType.TUNEIN_STATION, PlayerManager.getInstance().getSourceKind(ZoneId.ZONE_0));
        assertTrue(SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return network.speaker("A0B1C2D33301").getAudioBytes() > 0 ? true : null;
        }, 15000));
    }
}
