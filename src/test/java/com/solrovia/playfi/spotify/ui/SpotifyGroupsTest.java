/*
 * Drives the SDK controller's Spotify group calls directly, with no screens involved. Each test
 * starts a fresh two-speaker network and SDK, then creates a group called Downstairs from both
 * speakers. It then lists, renames or deletes that group and checks the negotiation messages the
 * speakers received. queryMediaWithFilter creates the group, queryMedia lists it,
 * negotiateFormatName renames it and negotiateFormat deletes it.
 */
package com.solrovia.playfi.spotify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.NegotiationResultEnum;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ServiceAccount;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The Spotify group calls the group screens make (GroupModifyLoader, RenameAsyncTaskLoader and
 * the delete loader of SpotifyGroupsFragment), against two stand-in speakers on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotifyGroupsTest {

    /**
     * Rebuilt in setUp and stopped in tearDown for every test, so no group carries over from one
     * test to the next.
     */
    private StandInNetwork network;
    private StandInSpeaker kitchen;
    private StandInSpeaker lounge;
    private PlayFiController controller;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        // Distinct ids and loopback addresses keep the two speakers apart on the one network.
        kitchen = network.addSpeaker("A0B1C2D30001", "Kitchen", "127.0.0.2");
        lounge = network.addSpeaker("A0B1C2D30002", "Lounge", "127.0.0.3");
        // The network starts before the SDK, so both speakers are answering by the time the SDK
        // starts.
        network.start();
        controller = SdkTestSupport.startSdk();
    }

    @After
    public void tearDown() {
        // Stops the SDK before the network it talks to.
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void a_createdGroupIsListedAndSentToEveryMember() throws Exception {
        createGroup("Downstairs");
        // get(0) relies on the new group being the only Spotify group, which holds because each
        // test begins with a fresh network.
        assertEquals("Downstairs", spotifyGroups().get(0).getName());
        assertTrue(received(kitchen, "serviceGroupNegotiationAdd", "Downstairs"));
        assertTrue(received(lounge, "serviceGroupNegotiationAdd", "Downstairs"));
    }

    @Test
    public void b_renamedGroupReachesTheSpeakers() throws Exception {
        createGroup("Downstairs");
        // The rename must return true, and the new name must then appear in a rename message
        // received by the kitchen speaker.
        assertTrue(controller.negotiateFormatName(spotifyGroups().get(0), "Ground floor", 30));
        assertTrue(received(kitchen, "serviceGroupNegotiationRename", "Ground floor"));
    }

    @Test
    public void c_deletedGroupLeavesTheList() throws Exception {
        createGroup("Downstairs");
        // Deleting returns a NegotiationResultEnum rather than a boolean, so SUCCESS is compared,
        // and the list must be empty afterwards.
        assertEquals(NegotiationResultEnum.SUCCESS, controller.negotiateFormat(spotifyGroups().get(0), 30));
        assertTrue(spotifyGroups().isEmpty());
        assertTrue(received(kitchen, "serviceGroupNegotiationRemove", "Downstairs"));
    }

    @Test
    public void d_refusedDeleteIsReportedAsFailure() throws Exception {
        createGroup("Downstairs");
        // Both members refuse the remove request, so neither speaker accepts the delete.
        kitchen.refuse("serviceGroupNegotiationRemove");
        lounge.refuse("serviceGroupNegotiationRemove");
        // GroupLoaderCallbacks offers a retry for FAIL.
        assertEquals(NegotiationResultEnum.FAIL, controller.negotiateFormat(spotifyGroups().get(0), 30));
    }

    /**
     * Looks up both speakers as ZONE_0 devices and creates the Spotify group from them; the
     * assertion fails the test at once if creation returns false.
     */
    private void createGroup(String name) throws Exception {
        List<DeviceGroup> members = new ArrayList<>();
        members.add(SdkTestSupport.findDevice(ZoneId.ZONE_0, "Kitchen"));
        members.add(SdkTestSupport.findDevice(ZoneId.ZONE_0, "Lounge"));
        assertTrue(controller.queryMediaWithFilter(ServiceAccount.ServiceType.SPOTIFY, name, members, 30));
    }

    private List<ServiceAccount> spotifyGroups() {
        return controller.queryMedia(ServiceAccount.ServiceType.SPOTIFY);
    }

    /**
     * Waits through SdkTestSupport.waitFor, with 15000 as its limit, for any message to this
     * speaker that contains both the method name and the text.
     */
    private static boolean received(StandInSpeaker speaker, String method, String text) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            for (String message : speaker.getReceived()) {
                if (message.contains(method) && message.contains(text)) {
                    return true;
                }
            }
            // Null, not false, is the lambda's answer for "no match yet", so waitFor keeps
            // looking.
            return null;
        }, 15000);
    }
}
