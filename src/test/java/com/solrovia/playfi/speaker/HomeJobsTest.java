/*
 * Starts the home against one updatable Kitchen speaker on old firmware and waits for the
 * required-update offer to be resumed under its tag. Then it taps Update and waits for the update
 * screen to fill the container. The network is built inside the test, and tearDown stops whatever
 * it made.
 */
package com.solrovia.playfi.speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.speaker.ui.update.UpdateAvailableFragment;
import com.solrovia.playfi.speaker.ui.update.UpdatePlayFiDeviceSoftwareFragment;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs the home opens by itself: a speaker below the bundled firmware found at start-up brings the
 * update offer (UpdateAvailableFragment, here a required update), whose Update button opens the
 * update screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Set only inside the test, so tearDown assumes the test got past its first line.
     */
    private StandInNetwork network;

    @After
    public void tearDown() {
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void anOutdatedSpeakerAtStartUpBringsTheUpdateOffer() throws Exception {
        network = new StandInNetwork();
        StandInSpeaker kitchen = network.addSpeaker("A0B1C2D32901", "Kitchen", "127.0.29.1");
        // Bit 37 marks a speaker whose firmware the app updates.
        kitchen.setCapabilities(1L << 37);
        kitchen.setFirmware("103900");
        network.start();
        // Passing 0 makes startHome's wait pass on the first check, since a list size is never
        // below 0. So the home is returned without waiting for the speaker row.
        MainActivity activity = HomeTestSupport.startHome(0).get();

        // The offer counts as shown only when its fragment exists and is resumed; the wait allows
        // 20000 rather than 15000, since discovery and the firmware check both come first.
        UpdateAvailableFragment offer = SdkTestSupport.waitFor(() -> {
            HomeTestSupport.idle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("UpdateAvailableFragment");
            return shown != null && shown.isResumed() ? (UpdateAvailableFragment) shown : null;
        }, 20000);
        // A required update sets the action bar title to the Update_Required string.
        assertEquals(activity.getString(R.string.Update_Required), activity.getSupportActionBar().getTitle().toString());

        ((Button) offer.getView().findViewById(R.id.button1)).performClick();
        SdkTestSupport.waitFor(() -> {
            HomeTestSupport.idle();
            return activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UpdatePlayFiDeviceSoftwareFragment ? true : null;
        }, 15000);
        // Passes if the offer fragment is gone or merely no longer resumed behind the update
        // screen.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("UpdateAvailableFragment") == null
                || !activity.getSupportFragmentManager().findFragmentByTag("UpdateAvailableFragment").isResumed());
    }
}
