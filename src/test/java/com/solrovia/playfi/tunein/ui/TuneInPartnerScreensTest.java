/*
 * Checks the TuneIn browse tree on a partner speaker under Robolectric. The root lists its four
 * categories with no sign-in, Music opens one level down, and a station plays with
 * TuneInStationControls on top. A second test rewrites the service data so the Music entry names
 * an icon the app has none for, then checks that the root still lists every category. tearDown
 * also clears the playfi.stubs.data property that test sets, before stopping the SDK, the network
 * and the servers.
 */
package com.solrovia.playfi.tunein.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.ServiceData;
import com.solrovia.playfi.stubs.services.TuneInPlaylistServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiTuneInSDKJNI;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.tunein.ui.nowplaying.TuneInStationControls;
import com.solrovia.playfi.widget.ItemListFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * TuneIn on a partner
 * speaker opens to its browse tree (no sign-in), a category opens one level down, and a station
 * plays on the speaker with its now-playing screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TuneInPartnerScreensTest {

    private StandInNetwork network;
    private DeviceGroup partner;
    private ActivityController<TuneInActivity> controller;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        ShadowPlayFiTuneInSDKJNI.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        network = new StandInNetwork();
        partner = ServiceScreens.partnerSpeaker(network, "A0B1C2D30809", "127.0.8.8");
    }

    @After
    public void tearDown() {
        // controller is assigned only inside each test, so the null check lets tearDown run even
        // when a test fails before openFor.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Cleared so that the data override set by the icon test does not reach later tests.
        System.clearProperty("playfi.stubs.data");
        SdkTestSupport.stopSdk();
        network.stop();
        TuneInPlaylistServer.stop();
        AudioStreamServer.stop();
    }

    @Test
    public void browseOneLevelAndPlayAStation() throws Exception {
        controller = ServiceScreens.openFor(TuneInActivity.class, partner);

        ItemListFragment root = (ItemListFragment) ServiceScreens.top(controller.get(), null);
        // The first screen is the browse list itself, which shows that no sign-in screen comes
        // first.
        assertTrue(root instanceof TuneInBrowseFragment);
        assertTrue(ServiceScreens.titles(root).containsAll(List.of("Local Radio", "Music", "Talk", "Podcasts")));
        ServiceScreens.click(root, "Music");
        ItemListFragment music = (ItemListFragment) ServiceScreens.top(controller.get(), root);
        assertTrue(ServiceScreens.titles(music).contains("Loopback Jazz 24"));
        ServiceScreens.click(music, "Loopback Jazz 24");

        assertTrue(ServiceScreens.onTop(controller.get(), TuneInStationControls.class) != null);
        // The zone 0 source must be a TuneIn station, not merely the controls being shown.
        assertEquals(MediaSourceType.TUNEIN_STATION, PlayerManager.getInstance().getSourceKind(ZoneId.ZONE_0));
    }

    @Test
    public void aCategoryWithAnIconNameTheAppDoesNotKnowIsListed() throws Exception {
        // the server gives the Music entry an icon name that has no bundled icon
        JSONObject data = ServiceData.load("tunein");
        // Only children, then c_music, then image is changed. Every other field keeps the loaded
        // data.
        data.getJSONObject("children").getJSONObject("c_music").put("image", "globe");
        // The edited tree is written as UTF-8 under the name tunein.json in the test's temporary
        // folder.
        Files.write(folder.newFile("tunein.json").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("playfi.stubs.data", folder.getRoot().getPath());
        // Reset again now that the property points at the folder. The reset in setUp ran before
        // the property was set.
        ShadowPlayFiTuneInSDKJNI.reset();
        controller = ServiceScreens.openFor(TuneInActivity.class, partner);

        ItemListFragment root = (ItemListFragment) ServiceScreens.top(controller.get(), null);
        // Passes as long as all four titles, Music among them, are still listed despite the
        // unknown icon name.
        assertTrue(ServiceScreens.titles(root).containsAll(List.of("Local Radio", "Music", "Talk", "Podcasts")));
    }
}
