package com.solrovia.playfi.speaker;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A session card on the home: another phone paired a speaker as its zone and plays to it; the
 * home shows that session's card, and its play/pause button pauses the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionCardTest {

    private StandInNetwork network;
    private StandInSpeaker study;
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        study = network.addSpeaker("A0B1C2D32001", "Study", "127.0.20.1");
        network.addSpeaker("A0B1C2D32002", "Porch", "127.0.20.2");
        study.playForOtherPhone("127.0.20.50");
        network.start();
        // The user turned the extra volume control on (the home menu), so other phones' sessions show.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.philips.playfi.applicationpreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("com.solrovia.playfi.preference.external_source_default_checked_preference", true)
                .putBoolean("com.solrovia.playfi.preference.external_source_module_preference", true).commit();
        home = HomeTestSupport.startHome();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void playPauseOnASessionCardPausesTheOtherPhonesSpeaker() throws Exception {
        View button = SdkTestSupport.waitFor(() -> playPauseButton(home.get()), 15000);

        button.performClick();

        SdkTestSupport.waitFor(() -> "paused".equals(study.getTransport()) ? true : null, 15000);
        assertEquals(1, study.getReceived().stream().filter(m -> m.startsWith("N transportControlRequestNegotiation")).count());
    }

    /** The play/pause button of the first card that shows one. */
    private static View playPauseButton(MainActivity activity) {
        ViewGroup cards = activity.findViewById(R.id.module_holder);
        for (int i = 0; cards != null && i < cards.getChildCount(); i++) {
            View button = cards.getChildAt(i).findViewById(R.id.play_pause_button);
            if (button != null && button.isShown() && button.isEnabled()) {
                return button;
            }
        }
        HomeTestSupport.idle();
        return null;
    }
}
