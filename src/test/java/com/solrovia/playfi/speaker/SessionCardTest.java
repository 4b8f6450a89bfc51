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
 * home shows that session's card, and its play/pause, next and previous buttons reach the speaker.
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

    @Test
    public void nextAndPreviousOnASessionCardSkipTheOtherPhonesTrack() throws Exception {
        SdkTestSupport.waitFor(() -> playPauseButton(home.get()), 15000);
        View card = cardOf(home.get(), R.id.play_pause_button);

        card.findViewById(R.id.forward_button).performClick();
        SdkTestSupport.waitFor(() -> study.getTrack() == 1 ? true : null, 15000);
        HomeTestSupport.idle();
        card.findViewById(R.id.previous_button).performClick();
        SdkTestSupport.waitFor(() -> study.getTrack() == 0 ? true : null, 15000);
        // The buttons take clicks again once the debounce has passed.
        HomeTestSupport.idle();
        assertEquals(2, study.getReceived().stream().filter(m -> m.startsWith("N transportControlRequestNegotiation")).count());
    }

    /** The play/pause button of the first card that shows one. */
    private static View playPauseButton(MainActivity activity) {
        View card = cardOf(activity, R.id.play_pause_button);
        if (card == null) {
            HomeTestSupport.idle();
        }
        return card == null ? null : card.findViewById(R.id.play_pause_button);
    }

    /** The first card whose button of that id is shown and enabled. */
    private static View cardOf(MainActivity activity, int id) {
        ViewGroup cards = activity.findViewById(R.id.module_holder);
        for (int i = 0; cards != null && i < cards.getChildCount(); i++) {
            View button = cards.getChildAt(i).findViewById(id);
            if (button != null && button.isShown() && button.isEnabled()) {
                return cards.getChildAt(i);
            }
        }
        return null;
    }
}
