package com.solrovia.playfi.speaker;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.philips.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/**
 * The zone card's footer opens the add/remove/switch panel (AddRemoveSwitchSpeakersPanel):
 * ticking the other speaker links it to the zone's speaker, unticking it unlinks it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddRemoveSpeakersTest {

    private StandInNetwork network;
    private StandInSpeaker kitchen;
    private StandInSpeaker lounge;
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        // Kitchen is added before Lounge, so the start panel lists Kitchen first.
        kitchen = network.addSpeaker("A0B1C2D30225", "Kitchen", "127.0.2.25");
        lounge = network.addSpeaker("A0B1C2D30226", "Lounge", "127.0.2.26");
        network.start();
        home = HomeTestSupport.startHome();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void theAddRemovePanelLinksAndUnlinksASpeaker() throws Exception {
        HomeTestSupport.playTo(home, "Kitchen", kitchen);
        HomeTestSupport.card(home.get()).findViewById(R.id.modular_footer).performClick();
        HomeTestSupport.idle();

        ViewGroup rows = home.get().findViewById(R.id.addRemovePanelRecyclerView);
        // The same rows reference and row index 1 are used for both clicks, so the second click
        // relies on the RecyclerView keeping that row as its second child after the relink.
        rows.getChildAt(1).findViewById(R.id.list_item_container).performClick();
        // The lambda yields null until Lounge reports Kitchen's UDN as its link target, with 15000
        // as the wait limit; Kitchen itself is never checked.
        SdkTestSupport.waitFor(() -> kitchen.getUdn().equals(lounge.getLinkedTo()) ? true : null, 15000);

        // Lets the panel redraw after the link before the same row is clicked again to unlink.
        HomeTestSupport.idle();
        rows.getChildAt(1).findViewById(R.id.list_item_container).performClick();
        SdkTestSupport.waitFor(() -> lounge.getLinkedTo() == null ? true : null, 15000);
    }
}
