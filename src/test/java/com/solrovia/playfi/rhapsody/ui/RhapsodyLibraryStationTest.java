/*
 * Drives RhapsodyLibraryMenuHandler.toggleLibraryStation against the Rhapsody SDK shadow. The
 * shared service logs in with the shadow's credentials before each test and logs out after. A menu
 * item titled with the add or remove label is passed in. choose then polls the shadow's station
 * library and the recorded broadcasts until the change shows up, idling the main looper between
 * tries. The receiver records every library_station_removed action, so the tests can check that a
 * removal sends one and an addition sends none.
 */
package com.solrovia.playfi.rhapsody.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiRhapsodySDKJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The station list's "Add to my library" / "Remove from my library" menu items
 * (RhapsodyLibraryMenuHandler) change the user's Napster library, and a removal tells the
 * library stations list to reload.
 */
@RunWith(RobolectricTestRunner.class)
public class RhapsodyLibraryStationTest {

    /**
     * This is a singleton shared by all tests. setUp initializes it and logs in, and tearDown logs
     * out.
     */
    private final RhapsodyService napster = RhapsodyService.getInstance();
    private final List<String> broadcasts = new ArrayList<>();
    private Application app;
    private LocalBroadcastManager broadcastManager;
    /**
     * Records only each intent's action, in the order received. The list compare below therefore
     * checks for exactly one broadcast.
     */
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent.getAction());
        }
    };

    @Before
    public void setUp() {
        // The reset comes before initialize and login, so the service starts each test on fresh
        // shadow state.
        ShadowPlayFiRhapsodySDKJNI.reset();
        app = RuntimeEnvironment.getApplication();
        napster.initialize(app, Brand.SOLROVIA);
        napster.login(ShadowPlayFiRhapsodySDKJNI.getUsername(), ShadowPlayFiRhapsodySDKJNI.getPassword());
        broadcastManager = LocalBroadcastManager.getInstance(app);
        // Only the removal action is registered, so no other broadcast is recorded.
        broadcastManager.registerReceiver(recorder, new IntentFilter("com.solrovia.playfi.rhapsody.library_station_removed"));
    }

    @After
    public void tearDown() {
        broadcastManager.unregisterReceiver(recorder);
        napster.logout();
    }

    private void choose(int labelResId, String stationId, String stationName) throws Exception {
        RoboMenuItem item = new RoboMenuItem();
        // The item carries the label's text, resolved from the same string resource the test
        // passes as labelResId.
        item.setTitle(app.getString(labelResId));
        new RhapsodyLibraryMenuHandler(app).toggleLibraryStation(broadcastManager, stationId, stationName, item);
        // the update runs on the task pool; its result is posted to the main thread
        boolean adding = labelResId == R.string.Rhapsody_Add_To_My_Library;
        // Makes at most 500 tries 20 ms apart, about 10 seconds, and stops early once the
        // condition holds. On timeout it falls through without failing, leaving the assertions to
        // report the problem.
        for (int i = 0; i < 500 && !(done(labelResId, stationId) && (adding || !broadcasts.isEmpty())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final idle delivers anything posted after the last check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean done(int labelResId, String stationId) {
        boolean inLibrary = ShadowPlayFiRhapsodySDKJNI.getLibrary("stations").contains(stationId);
        // For add, done means the station is in the library, and for remove it means the station
        // is gone. For example, removing sas.20 is done once the stations list no longer contains
        // it.
        return labelResId == R.string.Rhapsody_Add_To_My_Library ? inLibrary : !inLibrary;
    }

    @Test
    public void addingAStationPutsItInTheLibrary() throws Exception {
        assertFalse(ShadowPlayFiRhapsodySDKJNI.getLibrary("stations").contains("sas.10"));

        choose(R.string.Rhapsody_Add_To_My_Library, "sas.10", "Pop Hits Radio");

        assertTrue(ShadowPlayFiRhapsodySDKJNI.getLibrary("stations").contains("sas.10"));
        // Adding a station sends no removal broadcast.
        assertTrue(broadcasts.isEmpty());
    }

    @Test
    public void removingAStationTakesItOutAndReloadsTheList() throws Exception {
        choose(R.string.Rhapsody_Remove_From_My_Library, "sas.20", "Rock Roads Radio");

        assertFalse(ShadowPlayFiRhapsodySDKJNI.getLibrary("stations").contains("sas.20"));
        List<String> expected = new ArrayList<>();
        expected.add("com.solrovia.playfi.rhapsody.library_station_removed");
        // Exactly one removal broadcast is expected, with this action.
        assertEquals(expected, broadcasts);
    }
}
